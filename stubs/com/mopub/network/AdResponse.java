// Stand-in for the MoPub SDK 4.7.1's AdResponse (com.mopub.network): the ad server's answer (body,
// the custom event class to create and its server extras), made with a Builder.
package com.mopub.network;

import java.util.Map;

public class AdResponse {

    private final String responseBody;
    private final String customEventClassName;
    private final Map<String, String> serverExtras;

    private AdResponse(Builder b) {
        responseBody = b.responseBody;
        customEventClassName = b.customEventClassName;
        serverExtras = b.serverExtras;
    }

    public String getStringBody() {
        return responseBody;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public static class Builder {
        private String responseBody;
        private String customEventClassName;
        private Map<String, String> serverExtras;

        /** The ad type is not used by this stand-in. */
        public Builder setAdType(String adType) {
            return this;
        }

        public Builder setResponseBody(String responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        public Builder setCustomEventClassName(String customEventClassName) {
            this.customEventClassName = customEventClassName;
            return this;
        }

        public Builder setServerExtras(Map<String, String> serverExtras) {
            this.serverExtras = serverExtras;
            return this;
        }

        public AdResponse build() {
            return new AdResponse(this);
        }
    }
}
