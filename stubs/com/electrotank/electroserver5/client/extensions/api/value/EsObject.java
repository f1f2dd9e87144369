// Stand-in for the ElectroServer 5 client's EsObject (com.electrotank.electroserver5), a typed
// key/value bag sent between players. Only the members the game uses, plus the wire codec of the
// stand-in protocol (see EsEngine).
package com.electrotank.electroserver5.client.extensions.api.value;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed values by name. A getter on a missing key (or a key of another type) throws, as the
 * real one does.
 */
public class EsObject {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void setInteger(String name, int value) {
        values.put(name, value);
    }

    public int getInteger(String name) {
        return (Integer) get(name);
    }

    public void setBoolean(String name, boolean value) {
        values.put(name, value);
    }

    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    public void setByteArray(String name, byte[] value) {
        values.put(name, value);
    }

    public byte[] getByteArray(String name) {
        return (byte[]) get(name);
    }

    private Object get(String name) {
        Object o = values.get(name);
        if (o == null) {
            throw new IllegalArgumentException("no value named " + name);
        }
        return o;
    }

    /**
     * Writes the entry count, then per entry its name, a type letter (i, b, a) and the value.
     */
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer) {
                out.writeByte('i');
                out.writeInt((Integer) v);
            } else if (v instanceof Boolean) {
                out.writeByte('b');
                out.writeBoolean((Boolean) v);
            } else {
                byte[] a = (byte[]) v;
                out.writeByte('a');
                out.writeInt(a.length);
                out.write(a);
            }
        }
    }

    /**
     * Reads what writeTo wrote.
     */
    public static EsObject readFrom(DataInput in) throws IOException {
        EsObject o = new EsObject();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String name = in.readUTF();
            int type = in.readByte();
            if (type == 'i') {
                o.setInteger(name, in.readInt());
            } else if (type == 'b') {
                o.setBoolean(name, in.readBoolean());
            } else if (type == 'a') {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                o.setByteArray(name, a);
            } else {
                throw new IOException("unknown value type " + type);
            }
        }
        return o;
    }
}
