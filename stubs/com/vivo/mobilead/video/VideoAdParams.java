// Stand-in for vivo's ad SDK (not on Maven Central): the ad's position id and settings.
package com.vivo.mobilead.video;

public class VideoAdParams {
    final String posId;

    private VideoAdParams(String posId) { this.posId = posId; }

    public static class Builder {
        private final VideoAdParams params;

        public Builder(String posId) { params = new VideoAdParams(posId); }

        public VideoAdParams build() { return params; }
    }
}
