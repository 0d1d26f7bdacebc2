// Stand-in for vivo's ad SDK (not on Maven Central): the ad's position id and settings.
package com.vivo.mobilead.banner;

public class BannerAdParams {
    final String posId;
    int refreshIntervalSeconds;

    private BannerAdParams(String posId) { this.posId = posId; }

    public static class Builder {
        private final BannerAdParams params;

        public Builder(String posId) { params = new BannerAdParams(posId); }

        public void setRefreshIntervalSeconds(int seconds) { params.refreshIntervalSeconds = seconds; }
        public BannerAdParams build() { return params; }
    }
}
