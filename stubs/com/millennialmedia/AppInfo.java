// Stand-in for the Millennial Media SDK's AppInfo (com.millennialmedia): the app's site id.
package com.millennialmedia;

public class AppInfo {

    String siteId;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
