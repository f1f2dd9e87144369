// Stand-in for the ElectroServer 5 client's EsMessageType (com.electrotank.electroserver5): the
// kinds of server message a listener can register for. Only the kinds the game and the stand-in
// protocol (see EsEngine) use.
package com.electrotank.electroserver5.client.api;

public enum EsMessageType {
    LoginResponse, JoinRoomEvent, UserUpdateEvent, PrivateMessageEvent, ConnectionClosedEvent
}
