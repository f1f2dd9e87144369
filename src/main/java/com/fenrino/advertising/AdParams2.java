package com.fenrino.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Named ad and app parameters: the JSON document assets/adparams/&lt;name&gt;.json, read when this
 * is created, so the game's own keys can be read at once. Right after the creator has added its
 * listeners, on the main thread, the params become ready and the listeners are told. When the
 * document cannot be read, every getter gives the caller's default, ready stays false and the
 * listeners are told after the listener timeout all the same.
 */
public class AdParams2 {

    public boolean ready;

    private JSONObject params = new JSONObject();
    private boolean loaded;
    private int listenerTimeout = 5000;
    private final Context context;
    private final ArrayList<ParamListener> listeners = new ArrayList<ParamListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable notifyListeners = new Runnable() {
        public void run() {
            for (ParamListener l : new ArrayList<ParamListener>(listeners)) {
                l.paramsChanged();
            }
        }
    };

    public AdParams2(Context context, String name) {
        this.context = context;
        try {
            InputStream in = new BufferedInputStream(context.getAssets().open("adparams/" + name + ".json"));
            MWByteArrayBuffer buf = new MWByteArrayBuffer(0);
            int b;
            while ((b = in.read()) != -1) {
                buf.append((byte) b);
            }
            in.close();
            params = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
            loaded = true;
        } catch (Throwable t) {
            // No document: only the defaults are used.
        }
        handler.post(new Runnable() {
            public void run() {
                if (loaded) {
                    ready = true;
                    notifyListeners.run();
                } else {
                    handler.postDelayed(notifyListeners, listenerTimeout);
                }
            }
        });
    }

    public void addListener(ParamListener l) {
        listeners.add(l);
    }

    /**
     * Milliseconds the listeners wait for a document that cannot be read.
     */
    public void setListenerTimeout(int timeout) {
        listenerTimeout = timeout;
    }

    /**
     * The device's country code ("US"), null when unknown.
     */
    public String getCountry() {
        String c = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return c.length() == 0 ? null : c.toUpperCase(Locale.US);
    }

    public String getString(String key, String def) {
        return params.has(key) ? params.optString(key, def) : def;
    }

    public int getInt(String key, int def) {
        return params.has(key) ? params.optInt(key, def) : def;
    }

    JSONArray getArray(String key) {
        return params.optJSONArray(key);
    }

    /**
     * Booleans may also be written as 0/1 or "0"/"1".
     */
    public boolean getBool(String key, boolean def) {
        if (!params.has(key)) {
            return def;
        }
        Object v = params.opt(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = String.valueOf(v);
        if (s.equals("1") || s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equals("0") || s.equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }
}
