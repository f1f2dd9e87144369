package com.fenrino.advertising;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Named ad and app parameters. The document "adparams/<name>.json" in the app's assets is read
 * once; a missing document or key leaves every getter at the caller's default.
 */
public class AdParams2 {

    private JSONObject params = new JSONObject();

    public AdParams2(Context context, String name) {
        try {
            InputStream in = context.getAssets().open("adparams/" + name + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            params = new JSONObject(out.toString("UTF-8"));
        } catch (Throwable t) {
            // No document: only the defaults are used.
        }
    }

    public String getString(String key, String def) {
        return params.has(key) ? params.optString(key, def) : def;
    }

    public int getInt(String key, int def) {
        return params.has(key) ? params.optInt(key, def) : def;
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
