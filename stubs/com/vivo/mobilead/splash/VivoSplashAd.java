// Stand-in for vivo's ad SDK (not on Maven Central): loadAd shows a plain
// placeholder over the activity, reports it present, then dismissed after three seconds; an empty
// position id gets onNoAD. Callbacks come on the main looper.
package com.vivo.mobilead.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;

public class VivoSplashAd {
    private final Activity activity;
    private final SplashAdListener listener;
    private final SplashAdParams params;
    private TextView adView;

    public VivoSplashAd(Activity activity, SplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        Handler main = new Handler(Looper.getMainLooper());
        if (params.posId == null || params.posId.isEmpty()) {
            main.post(() -> listener.onNoAD(new AdError(40218, "empty position id")));
            return;
        }
        main.post(() -> {
            adView = new TextView(activity);
            adView.setText("开屏广告");
            adView.setTextColor(Color.WHITE);
            adView.setTextSize(32f);
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.parseColor("#e65100"));
            activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
        });
        main.postDelayed(listener::onADDismissed, 3000);
    }

    public void close() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
