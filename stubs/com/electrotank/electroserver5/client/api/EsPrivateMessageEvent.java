// Stand-in for the ElectroServer 5 client's EsPrivateMessageEvent (com.electrotank.electroserver5):
// a message another user sent to this one.
package com.electrotank.electroserver5.client.api;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

public class EsPrivateMessageEvent {

    private final String userName;
    private final EsObject esObject;

    public EsPrivateMessageEvent(String userName, EsObject esObject) {
        this.userName = userName;
        this.esObject = esObject;
    }

    /**
     * The sender's user name.
     */
    public String getUserName() {
        return userName;
    }

    public EsObject getEsObject() {
        return esObject;
    }
}
