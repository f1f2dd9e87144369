package com.fenrino.ElectroClient;

import com.electrotank.electroserver5.client.ElectroServer;
import com.electrotank.electroserver5.client.api.EsConnectionClosedEvent;
import com.electrotank.electroserver5.client.api.EsJoinRoomEvent;
import com.electrotank.electroserver5.client.api.EsLoginResponse;
import com.electrotank.electroserver5.client.api.EsMessageType;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One player's connection to the game server for one multiplayer session: connect, log in, wait
 * in the lobby room of the draw mode, then exchange messages with the one opponent of the match
 * room the server puts both players in. Progress is reported to the listeners through
 * MWEsConstants.MWEsNotification, on a background thread.
 */
public class MWEsServer {

    /**
     * Told of each step of the connection and of its loss.
     */
    public interface IMWEsServerListener {
        void onMWEsServerNotification(MWEsConstants.MWEsNotification n);
    }

    private static String serverHost;
    private static int serverPort;

    private final String lobbyRoomName;
    private final String zoneName;
    private final ElectroServer es = new ElectroServer();
    private final List<IMWEsServerListener> listeners = new CopyOnWriteArrayList<IMWEsServerListener>();
    private String userName;
    private volatile String myName;
    private volatile String theirName;
    private volatile boolean hostIsMe;
    private volatile int roomId = -1;
    private volatile boolean closed;

    /**
     * Sets where the game server is (from the settings); until then connect() fails.
     */
    public static void setServerAddress(String host, int port) {
        serverHost = host;
        serverPort = port;
    }

    /**
     * @param lobbyRoomName the room where players of one draw mode wait, e.g. "SD3L"
     * @param zoneName the zone of that draw mode, e.g. "SD3"
     */
    public MWEsServer(String lobbyRoomName, String zoneName) {
        this.lobbyRoomName = lobbyRoomName;
        this.zoneName = zoneName;
        es.getEngine().addEventListener(EsMessageType.LoginResponse, this, "onEsLoginResponse", EsLoginResponse.class);
        es.getEngine().addEventListener(EsMessageType.JoinRoomEvent, this, "onEsJoinRoom", EsJoinRoomEvent.class);
        es.getEngine().addEventListener(EsMessageType.ConnectionClosedEvent, this, "onEsConnectionClosed", EsConnectionClosedEvent.class);
    }

    public ElectroServer getElectroServer() {
        return es;
    }

    public void addListener(IMWEsServerListener l) {
        listeners.add(l);
    }

    public void removeListener(IMWEsServerListener l) {
        listeners.remove(l);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The name to log in with; without one the server picks a name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Connects and logs in on a background thread; the steps are reported as notifications.
     */
    public void connect() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (serverHost == null) {
                        throw new java.io.IOException("no game server set");
                    }
                    es.getEngine().connect(serverHost, serverPort);
                } catch (Exception e) {
                    if (!closed) {
                        notifyListeners(MWEsConstants.MWEsNotification.ConnectFailed);
                    }
                    return;
                }
                if (closed) {
                    es.getEngine().close();
                    return;
                }
                notifyListeners(MWEsConstants.MWEsNotification.Connected);
                EsObject o = new EsObject();
                o.setInteger(MWEsConstants.KEY_PROTOCOL_VERSION, MWEsConstants.PROTOCOL_VERSION);
                es.getEngine().login(userName, o);
            }
        }, "MWEsServer-connect").start();
    }

    /**
     * Ends the connection. Listeners are not told of it.
     */
    public void close() {
        closed = true;
        es.getEngine().close();
    }

    public boolean isConnected() {
        return !closed && es.getEngine().isConnected();
    }

    public void onEsLoginResponse(EsLoginResponse r) {
        if (r.isSuccessful()) {
            myName = r.getUserName();
            notifyListeners(MWEsConstants.MWEsNotification.LoggedIn);
            es.getEngine().joinRoom(zoneName, lobbyRoomName);
        } else if (MWEsConstants.ERROR_PROTOCOL_OUTDATED.equals(r.getError())) {
            notifyListeners(MWEsConstants.MWEsNotification.ProtocolOutdated);
        } else {
            notifyListeners(MWEsConstants.MWEsNotification.ConnectFailed);
        }
    }

    /**
     * The lobby join means waiting; a match room holds this player and the opponent, the first
     * to have entered it being the host.
     */
    public void onEsJoinRoom(EsJoinRoomEvent e) {
        if (lobbyRoomName.equals(e.getRoomName())) {
            notifyListeners(MWEsConstants.MWEsNotification.JoinedRoom);
            return;
        }
        for (String u : e.getUsers()) {
            if (!u.equals(myName)) {
                theirName = u;
            }
        }
        hostIsMe = !e.getUsers().isEmpty() && e.getUsers().get(0).equals(myName);
        roomId = e.getRoomId();
        notifyListeners(MWEsConstants.MWEsNotification.MatchCreated);
    }

    public void onEsConnectionClosed(EsConnectionClosedEvent e) {
        notifyListeners(MWEsConstants.MWEsNotification.Disconnected);
    }

    private void notifyListeners(MWEsConstants.MWEsNotification n) {
        for (IMWEsServerListener l : listeners) {
            l.onMWEsServerNotification(n);
        }
    }

    /**
     * Sends a message to the opponent, tagged with the match room id.
     */
    public void sendData(EsObject o) {
        o.setInteger(MWEsConstants.KEY_ROOM_ID, roomId);
        if (theirName != null) {
            es.getEngine().sendPrivateMessage(theirName, o);
        }
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean hostIsMe() {
        return hostIsMe;
    }

    /**
     * The opponent's server user name, as private messages from them carry it.
     */
    public String getTheirNameRaw() {
        return theirName;
    }

    /**
     * The opponent's name for display.
     */
    public String getTheirName() {
        return displayName(theirName);
    }

    /**
     * This player's name for display.
     */
    public String getMyName() {
        return displayName(myName != null ? myName : userName);
    }

    private static String displayName(String name) {
        if (name == null) {
            return "";
        }
        return name.startsWith(MWEsConstants.ALIAS_PREFIX) ? name.substring(MWEsConstants.ALIAS_PREFIX.length()) : name;
    }
}
