// Stand-in for the ElectroServer 5 client's EsUserUpdateAction (com.electrotank.electroserver5):
// what happened to a user of a room.
package com.electrotank.electroserver5.client.api;

public enum EsUserUpdateAction {
    DeleteUser
}
