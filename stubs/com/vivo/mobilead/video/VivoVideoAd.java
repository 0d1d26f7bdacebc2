// Stand-in for vivo's ad SDK (not on Maven Central): loadAd reports it loaded (an
// empty position id fails); showAd plays nothing and reports start, completion and close after
// completion. Callbacks come on the main looper.
package com.vivo.mobilead.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.video.VideoAdListener;

public class VivoVideoAd {
    private final VideoAdParams params;
    private final VideoAdListener listener;

    public VivoVideoAd(Activity activity, VideoAdParams params, VideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        Handler main = new Handler(Looper.getMainLooper());
        if (params.posId == null || params.posId.isEmpty()) {
            main.post(() -> listener.onAdFailed("empty position id"));
        } else {
            main.post(listener::onAdLoad);
        }
    }

    public void showAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onVideoStart);
        main.post(listener::onVideoCompletion);
        main.post(listener::onVideoCloseAfterComplete);
    }
}
