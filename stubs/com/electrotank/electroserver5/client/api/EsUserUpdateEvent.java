// Stand-in for the ElectroServer 5 client's EsUserUpdateEvent (com.electrotank.electroserver5): a
// user joined or left a room the client is in.
package com.electrotank.electroserver5.client.api;

public class EsUserUpdateEvent {

    private final int roomId;
    private final EsUserUpdateAction action;

    public EsUserUpdateEvent(int roomId, EsUserUpdateAction action) {
        this.roomId = roomId;
        this.action = action;
    }

    public int getRoomId() {
        return roomId;
    }

    public EsUserUpdateAction getAction() {
        return action;
    }
}
