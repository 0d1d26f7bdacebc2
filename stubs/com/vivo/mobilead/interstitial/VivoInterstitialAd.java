// Stand-in for vivo's ad SDK (not on Maven Central): load reports it ready (an
// empty position id fails); showAd shows a plain placeholder dialog and reports it shown, and
// closing the dialog reports it closed. Callbacks come on the main looper.
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstitialAd {
    private final Activity activity;
    private final InterstitialAdParams params;
    private final IAdListener listener;

    public VivoInterstitialAd(Activity activity, InterstitialAdParams params, IAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void load() {
        Handler main = new Handler(Looper.getMainLooper());
        if (params.posId == null || params.posId.isEmpty()) {
            main.post(() -> listener.onAdFailed(new VivoAdError(40218, "empty position id")));
        } else {
            main.post(listener::onAdReady);
        }
    }

    public void showAd() {
        TextView adView = new TextView(activity);
        adView.setText("插屏广告");
        adView.setTextColor(Color.WHITE);
        adView.setTextSize(24f);
        adView.setGravity(Gravity.CENTER);
        adView.setMinHeight(Math.round(240 * activity.getResources().getDisplayMetrics().density));
        adView.setBackgroundColor(Color.parseColor("#2e7d32"));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        listener.onAdShow();
    }
}
