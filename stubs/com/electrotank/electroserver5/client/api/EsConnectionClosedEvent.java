// Stand-in for the ElectroServer 5 client's EsConnectionClosedEvent (com.electrotank.electroserver5):
// the server connection ended without the client closing it.
package com.electrotank.electroserver5.client.api;

public class EsConnectionClosedEvent {
}
