// Stand-in for vivo's ad SDK (not on Maven Central): the ad's position id and settings.
package com.vivo.mobilead.interstitial;

public class InterstitialAdParams {
    final String posId;

    private InterstitialAdParams(String posId) { this.posId = posId; }

    public static class Builder {
        private final InterstitialAdParams params;

        public Builder(String posId) { params = new InterstitialAdParams(posId); }

        public InterstitialAdParams build() { return params; }
    }
}
