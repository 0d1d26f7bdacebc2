// Stand-in for vivo's ad SDK (not on Maven Central): the ad's position id and settings.
package com.vivo.mobilead.splash;

/**
 * Splash ad settings; each Builder fills one object, which build returns itself.
 */
public class SplashAdParams {
    final String posId;
    int fetchTimeout, orientation;
    String appTitle, appDesc;

    private SplashAdParams(String posId) { this.posId = posId; }

    public static class Builder {
        private final SplashAdParams params;

        public Builder(String posId) { params = new SplashAdParams(posId); }

        public void setFetchTimeout(int timeout) { params.fetchTimeout = timeout; }
        public void setAppTitle(String title) { params.appTitle = title; }
        public void setAppDesc(String desc) { params.appDesc = desc; }
        public void setSplashOrientation(int orientation) { params.orientation = orientation; }
        public SplashAdParams build() { return params; }
    }
}
