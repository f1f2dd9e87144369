// Stand-in for the ElectroServer 5 client's EsJoinRoomEvent (com.electrotank.electroserver5): the
// client is now in a room, with these users.
package com.electrotank.electroserver5.client.api;

import java.util.List;

public class EsJoinRoomEvent {

    private final int roomId;
    private final String roomName;
    private final List<String> users;

    public EsJoinRoomEvent(int roomId, String roomName, List<String> users) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.users = users;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * The user names in the room, in the order they entered it.
     */
    public List<String> getUsers() {
        return users;
    }
}
