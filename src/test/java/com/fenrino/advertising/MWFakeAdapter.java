package com.fenrino.advertising;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A network for the tier tests ("network":"Fake"). The source's "answer" says how its requests
 * end: "ok" (loaded at once), "fail" (an error on the main thread), "never" (no answer). Every
 * request, show and lifecycle call is recorded in the shared log.
 */
public class MWFakeAdapter extends MWAdNetAdapter {

    public static final List<String> all = new ArrayList<String>();

    private String answer;
    private boolean ready;

    @Override
    public void adapterInit(JSONObject jsource) {
        netName = "Fake";
        answer = jsource.optString("answer", "ok");
    }

    @Override
    public boolean startNet() {
        return true;
    }

    @Override
    public boolean request() {
        all.add("request " + sourceName);
        if (answer.equals("ok")) {
            ready = true;
            requestSuccess();
        } else if (answer.equals("fail")) {
            controller.handler.post(new Runnable() {
                public void run() {
                    requestError();
                }
            });
        }
        return true;
    }

    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public boolean display() {
        all.add("show " + sourceName);
        ready = false;
        return true;
    }

    /**
     * The user closes the ad.
     */
    public void close() {
        adDismissed();
    }

    @Override
    public void onPause() {
        all.add("pause " + sourceName);
    }

    @Override
    public void onResume() {
        all.add("resume " + sourceName);
    }
}
