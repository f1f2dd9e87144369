package com.fenrino.ElectroClient;

/**
 * Names and values shared by MWEsServer, the game and the game server.
 */
public class MWEsConstants {

    /**
     * What MWEsServer reports to its listeners, in the order a match is set up.
     */
    public enum MWEsNotification {
        /** The connection to the server is open. */
        Connected,
        /** The server accepted the login. */
        LoggedIn,
        /** In the lobby room, waiting for an opponent. */
        JoinedRoom,
        /** An opponent was found and both players are in a match room. */
        MatchCreated,
        /** The server could not be reached, or it refused the login. */
        ConnectFailed,
        /** The connection ended without the game closing it. */
        Disconnected,
        /** The server speaks a newer protocol; the app must be updated. */
        ProtocolOutdated
    }

    /** Version of the message protocol the game speaks, sent with the login. */
    public static final int PROTOCOL_VERSION = 1;

    /** Login EsObject key holding PROTOCOL_VERSION. */
    public static final String KEY_PROTOCOL_VERSION = "pV";

    /** Message key holding the match room id; every message sent to the opponent carries it. */
    public static final String KEY_ROOM_ID = "rI";

    /** Login error the server gives when the game's PROTOCOL_VERSION is not the one it speaks. */
    public static final String ERROR_PROTOCOL_OUTDATED = "ProtocolOutdated";

    /** Prefix of user names made from an alias; it is not shown. */
    public static final String ALIAS_PREFIX = "A_";
}
