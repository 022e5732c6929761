/*
 * Empty marker interface, the type of RemoteStub's static registry field.
 */
package ipc;

public interface Token {}
