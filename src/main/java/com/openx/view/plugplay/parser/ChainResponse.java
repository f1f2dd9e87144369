package com.openx.view.plugplay.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad chain answer:
 * {"ads":{"medium","timeout" (ms),"record_tmpl","adunits":[{"refresh_interval" (s),"refresh_max",
 * "chain":[{"type","media","width","height","ts","html","bid_round_val","transaction_url"}]}]}}.
 * An answer that does not parse, or has no ad unit or an empty first chain (no ad), is a parse
 * error.
 */
public class ChainResponse {

    public Ads ads;
    private boolean parseError;

    /** The "ads" object. */
    public static class Ads {
        public ArrayList<AdUnit> adUnits = new ArrayList<AdUnit>();
        /** Tracking URL template with {rtype}, {txn_state} and {medium}. */
        public String recordTemplate;
        /** The client timeout the server asks for, in ms. */
        public String timeout_from_adresponse;
        public String medium;
    }

    /** One ad unit and its chain. */
    public static class AdUnit {
        private int refreshInterval;
        private int refreshMax;
        public ArrayList<ChainItem> chainItems = new ArrayList<ChainItem>();

        /** In seconds. */
        public int getRefreshInterval() {
            return refreshInterval;
        }

        public int getRefreshMax() {
            return refreshMax;
        }
    }

    /** One ad of a chain. */
    public static class ChainItem {
        public int width;
        public int height;
        public String type;
        public String media;
        /** The transaction state. */
        public String transaction;
        /** The bid, rounded by the server to a whole number. */
        public String bid_round_val;
        /** The impression/click URL, with {rtype} for ri or rc. */
        public String transactionUrl;
        private String html;

        public String getHTML() {
            return html;
        }
    }

    public ChainResponse(String json) {
        try {
            JSONObject jsonAds = new JSONObject(json).getJSONObject("ads");
            ads = new Ads();
            ads.medium = jsonAds.optString("medium");
            ads.recordTemplate = jsonAds.optString("record_tmpl");
            ads.timeout_from_adresponse = jsonAds.optString("timeout");
            JSONArray units = jsonAds.getJSONArray("adunits");
            for (int i = 0; i < units.length(); i++) {
                JSONObject jsonUnit = units.getJSONObject(i);
                AdUnit unit = new AdUnit();
                unit.refreshInterval = jsonUnit.optInt("refresh_interval");
                unit.refreshMax = jsonUnit.optInt("refresh_max");
                JSONArray chain = jsonUnit.getJSONArray("chain");
                for (int j = 0; j < chain.length(); j++) {
                    JSONObject jsonItem = chain.getJSONObject(j);
                    ChainItem item = new ChainItem();
                    item.width = jsonItem.optInt("width");
                    item.height = jsonItem.optInt("height");
                    item.type = jsonItem.optString("type");
                    item.media = jsonItem.optString("media");
                    item.transaction = jsonItem.optString("ts");
                    item.html = jsonItem.optString("html");
                    item.bid_round_val = jsonItem.optString("bid_round_val");
                    item.transactionUrl = jsonItem.optString("transaction_url");
                    unit.chainItems.add(item);
                }
                ads.adUnits.add(unit);
            }
            parseError = ads.adUnits.isEmpty() || ads.adUnits.get(0).chainItems.isEmpty();
        }
        catch (JSONException e) {
            parseError = true;
        }
    }

    public boolean hasParseError() {
        return parseError;
    }
}
