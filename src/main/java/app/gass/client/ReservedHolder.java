/*
 * Final class with no members, so instances carry no state.
 */
package app.gass.client;

public final class ReservedHolder {
}
