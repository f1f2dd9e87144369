// Stand-in for the ElectroServer 5 client's EsLoginResponse (com.electrotank.electroserver5): the
// server's answer to a login.
package com.electrotank.electroserver5.client.api;

public class EsLoginResponse {

    private final boolean successful;
    private final String userName;
    private final String error;

    public EsLoginResponse(boolean successful, String userName, String error) {
        this.successful = successful;
        this.userName = userName;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * The name the server gave this user (the requested one, or one it picked).
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Why the login failed; empty on success.
     */
    public String getError() {
        return error;
    }
}
