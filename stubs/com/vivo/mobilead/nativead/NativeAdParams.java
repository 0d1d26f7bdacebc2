// Stand-in for vivo's ad SDK (not on Maven Central): the ad's position id and settings.
package com.vivo.mobilead.nativead;

public class NativeAdParams {
    final String posId;

    private NativeAdParams(String posId) { this.posId = posId; }

    public static class Builder {
        private final NativeAdParams params;

        public Builder(String posId) { params = new NativeAdParams(posId); }

        public NativeAdParams build() { return params; }
    }
}
