// Stand-in for the ElectroServer 5 Java client's engine (com.electrotank.electroserver5): one TCP
// connection to a game server at a host and port given to it, requests out and events in. The
// protocol is the stand-in's own, not the real server's:
//   Every frame is a UTF string naming it (DataOutputStream.writeUTF), then its fields.
//   Client to server:
//     "Login"          UTF userName ("" lets the server pick one), EsObject
//     "JoinRoom"       UTF zoneName, UTF roomName
//     "PrivateMessage" UTF toUserName, EsObject
//   Server to client (named as EsMessageType):
//     "LoginResponse"       boolean successful, UTF userName, UTF error
//     "JoinRoomEvent"       int roomId, UTF roomName, int count, count x UTF userName
//     "UserUpdateEvent"     int roomId, UTF action (EsUserUpdateAction)
//     "PrivateMessageEvent" UTF fromUserName, EsObject
//   The end of the stream, when the client did not close it, gives a ConnectionClosedEvent.
//   EsObject is written by EsObject.writeTo.
package com.electrotank.electroserver5.client;

import android.util.Log;

import com.electrotank.electroserver5.client.api.EsConnectionClosedEvent;
import com.electrotank.electroserver5.client.api.EsJoinRoomEvent;
import com.electrotank.electroserver5.client.api.EsLoginResponse;
import com.electrotank.electroserver5.client.api.EsMessageType;
import com.electrotank.electroserver5.client.api.EsPrivateMessageEvent;
import com.electrotank.electroserver5.client.api.EsUserUpdateAction;
import com.electrotank.electroserver5.client.api.EsUserUpdateEvent;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events are delivered on the engine's reader thread, one at a time, in arrival order. Requests
 * are written on a writer thread, so they may be sent from the UI thread.
 */
public class EsEngine {

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private static class Registration {
        EsMessageType type;
        Object target;
        Method method;
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean closed;

    /**
     * Calls target.methodName(event) for each event of the given type. The method must be public
     * and take eventClass.
     */
    public void addEventListener(EsMessageType type, Object target, String methodName, Class<?> eventClass) {
        Registration r = new Registration();
        r.type = type;
        r.target = target;
        try {
            r.method = target.getClass().getMethod(methodName, eventClass);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        registrations.add(r);
    }

    /**
     * Opens the connection (blocking) and starts reading events.
     */
    public void connect(String host, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(in);
            }
        }, "EsEngine-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return socket != null && !closed;
    }

    public void login(final String userName, final EsObject esObject) {
        send(new Frame() {
            public void write(DataOutputStream o) throws IOException {
                o.writeUTF("Login");
                o.writeUTF(userName == null ? "" : userName);
                esObject.writeTo(o);
            }
        });
    }

    public void joinRoom(final String zoneName, final String roomName) {
        send(new Frame() {
            public void write(DataOutputStream o) throws IOException {
                o.writeUTF("JoinRoom");
                o.writeUTF(zoneName);
                o.writeUTF(roomName);
            }
        });
    }

    public void sendPrivateMessage(final String toUserName, final EsObject esObject) {
        send(new Frame() {
            public void write(DataOutputStream o) throws IOException {
                o.writeUTF("PrivateMessage");
                o.writeUTF(toUserName);
                esObject.writeTo(o);
            }
        });
    }

    /**
     * Ends the connection once the requests already queued are sent. No event is delivered after
     * this, not even ConnectionClosedEvent.
     */
    public synchronized void close() {
        closed = true;
        Runnable end = new Runnable() {
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        };
        if (writer.isShutdown()) {
            end.run();
        } else {
            writer.execute(end);
        }
        writer.shutdown();
    }

    private interface Frame {
        void write(DataOutputStream o) throws IOException;
    }

    private void send(final Frame f) {
        if (closed || out == null) {
            return;
        }
        writer.execute(new Runnable() {
            public void run() {
                try {
                    f.write(out);
                    out.flush();
                } catch (IOException e) {
                    Log.d("EsEngine", "send failed: " + e);
                }
            }
        });
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                EsMessageType type = EsMessageType.valueOf(in.readUTF());
                Object event;
                if (type == EsMessageType.LoginResponse) {
                    event = new EsLoginResponse(in.readBoolean(), in.readUTF(), in.readUTF());
                } else if (type == EsMessageType.JoinRoomEvent) {
                    int roomId = in.readInt();
                    String roomName = in.readUTF();
                    List<String> users = new ArrayList<String>();
                    for (int n = in.readInt(); n > 0; n--) {
                        users.add(in.readUTF());
                    }
                    event = new EsJoinRoomEvent(roomId, roomName, users);
                } else if (type == EsMessageType.UserUpdateEvent) {
                    event = new EsUserUpdateEvent(in.readInt(), EsUserUpdateAction.valueOf(in.readUTF()));
                } else if (type == EsMessageType.PrivateMessageEvent) {
                    event = new EsPrivateMessageEvent(in.readUTF(), EsObject.readFrom(in));
                } else {
                    break;
                }
                dispatch(type, event);
            }
        } catch (IOException e) {
            // end of stream or broken connection
        } catch (IllegalArgumentException e) {
            Log.d("EsEngine", "unknown frame: " + e);
        }
        if (!closed) {
            close();
            dispatch(EsMessageType.ConnectionClosedEvent, new EsConnectionClosedEvent());
        }
    }

    private void dispatch(EsMessageType type, Object event) {
        for (Registration r : registrations) {
            if (closed && type != EsMessageType.ConnectionClosedEvent) {
                return;
            }
            if (r.type == type) {
                try {
                    r.method.invoke(r.target, event);
                } catch (Exception e) {
                    Log.d("EsEngine", "listener failed: " + e);
                }
            }
        }
    }
}
