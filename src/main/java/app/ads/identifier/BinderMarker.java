/*
 * Declares no members; RemoteStub keeps a static field of this type.
 */
package app.ads.identifier;

interface BinderMarker { // empty
}
