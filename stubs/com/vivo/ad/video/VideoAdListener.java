// Stand-in for vivo's ad SDK (not on Maven Central): the rewarded video
// callbacks the plug-in implements.
package com.vivo.ad.video;

public interface VideoAdListener {
    void onAdLoad();
    void onAdFailed(String s);
    void onVideoStart();
    void onVideoCompletion();
    void onVideoClose(int flag);
    void onVideoCloseAfterComplete();
    void onVideoError(String s);
    void onFrequency();
    void onNetError(String s);
    void onRequestLimit();
}
