// Stand-in for vivo's ad SDK (not on Maven Central): getAdView returns a plain
// placeholder view, then onAdReady and onAdShow follow; an empty position id gets onAdFailed and no
// view. Callbacks come on the main looper.
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

/**
 * Each getAdView call posts its callbacks on a new main-looper Handler, so onAdReady and onAdShow
 * run only after the caller returns and the looper is idled.
 */
public class VivoBannerAd {
    private final Activity activity;
    private final BannerAdParams params;
    private final IAdListener listener;
    private TextView adView;

    public VivoBannerAd(Activity activity, BannerAdParams params, IAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public View getAdView() {
        Handler main = new Handler(Looper.getMainLooper());
        if (params.posId == null || params.posId.isEmpty()) {
            main.post(() -> listener.onAdFailed(new VivoAdError(40218, "empty position id")));
            return null;
        }
        adView = new TextView(activity);
        adView.setText("横幅广告");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setMinimumWidth(Math.round(320 * activity.getResources().getDisplayMetrics().density));
        adView.setMinimumHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
        adView.setBackgroundColor(Color.parseColor("#1565c0"));
        main.post(() -> {
            listener.onAdReady();
            listener.onAdShow();
        });
        return adView;
    }

    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
