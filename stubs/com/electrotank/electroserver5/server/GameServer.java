// Stand-in for the ElectroServer 5 game server that multiplayer matches run through. It listens on
// loopback only and speaks the stand-in client's protocol (see client/EsEngine.java): it logs users
// in (refusing a client whose protocol version "pV" is older than its own), puts each user in the
// room it asks for, pairs two users waiting in one room into a new match room (the first to have
// waited is listed first), relays private messages and tells the one left when the other leaves.
// Start: java -cp target/classes com.electrotank.electroserver5.server.GameServer [port [protocolVersion]]
package com.electrotank.electroserver5.server;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

    private class User {
        final Socket socket;
        final DataOutputStream out;
        String name;
        User opponent;
        int roomId;

        User(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        /** Writes a frame: its name, then the given fields (String, Boolean, Integer, EsObject). */
        synchronized void send(String frame, Object... fields) {
            try {
                out.writeUTF(frame);
                for (Object f : fields) {
                    if (f instanceof String) {
                        out.writeUTF((String) f);
                    } else if (f instanceof Boolean) {
                        out.writeBoolean((Boolean) f);
                    } else if (f instanceof Integer) {
                        out.writeInt((Integer) f);
                    } else {
                        ((EsObject) f).writeTo(out);
                    }
                }
                out.flush();
            } catch (IOException e) {
                // the reader sees the broken connection
            }
        }
    }

    private final ServerSocket serverSocket;
    private final int protocolVersion;
    private final Map<String, User> users = new HashMap<String, User>();
    /** The user waiting in each room ("zone/room") for an opponent. */
    private final Map<String, User> waiting = new HashMap<String, User>();
    private int nextRoomId = 1;
    private int nextUser = 1;

    /**
     * @param port 0 picks a free one (see getPort)
     */
    public GameServer(int port, int protocolVersion) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.protocolVersion = protocolVersion;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections on a background thread until close().
     */
    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final User u = new User(serverSocket.accept());
                        Thread r = new Thread(new Runnable() {
                            public void run() {
                                serve(u);
                            }
                        }, "GameServer-user");
                        r.setDaemon(true);
                        r.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "GameServer-accept");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (User u : users.values()) {
                u.socket.close();
            }
        }
    }

    private void serve(User u) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(u.socket.getInputStream()));
            while (true) {
                String frame = in.readUTF();
                if (frame.equals("Login")) {
                    login(u, in.readUTF(), EsObject.readFrom(in));
                } else if (frame.equals("JoinRoom")) {
                    joinRoom(u, in.readUTF() + "/" + in.readUTF());
                } else if (frame.equals("PrivateMessage")) {
                    String to = in.readUTF();
                    EsObject o = EsObject.readFrom(in);
                    User other;
                    synchronized (this) {
                        other = users.get(to);
                    }
                    if (other != null && u.name != null) {
                        other.send("PrivateMessageEvent", u.name, o);
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // the user left
        }
        leave(u);
    }

    private void login(User u, String name, EsObject o) {
        int version;
        try {
            version = o.getInteger("pV");
        } catch (RuntimeException e) {
            version = 0;
        }
        if (version < protocolVersion) {
            u.send("LoginResponse", false, "", "ProtocolOutdated");
            return;
        }
        synchronized (this) {
            if (name.length() == 0) {
                name = "User" + nextUser++;
            }
            String base = name;
            while (users.containsKey(name)) {
                name = base + "_" + nextUser++;
            }
            u.name = name;
            users.put(name, u);
        }
        u.send("LoginResponse", true, name, "");
    }

    private void joinRoom(User u, String room) {
        User first;
        int roomId;
        synchronized (this) {
            // Told it is in the room only once it waits there, so a user who joins next pairs with it.
            u.send("JoinRoomEvent", 0, room.substring(room.indexOf('/') + 1), 1, u.name);
            first = waiting.remove(room);
            if (first == null || first == u) {
                waiting.put(room, u);
                return;
            }
            roomId = nextRoomId++;
            first.opponent = u;
            u.opponent = first;
            first.roomId = roomId;
            u.roomId = roomId;
        }
        String matchRoom = "Match" + roomId;
        first.send("JoinRoomEvent", roomId, matchRoom, 2, first.name, u.name);
        u.send("JoinRoomEvent", roomId, matchRoom, 2, first.name, u.name);
    }

    private void leave(User u) {
        User other;
        synchronized (this) {
            if (u.name != null) {
                users.remove(u.name);
            }
            waiting.values().remove(u);
            other = u.opponent;
            if (other != null && other.opponent == u) {
                other.opponent = null;
            } else {
                other = null;
            }
        }
        if (other != null) {
            other.send("UserUpdateEvent", u.roomId, "DeleteUser");
        }
        try {
            u.socket.close();
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9899,
                args.length > 1 ? Integer.parseInt(args[1]) : 1);
        System.out.println("game server on 127.0.0.1:" + s.getPort());
        s.start();
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
        }
    }
}
