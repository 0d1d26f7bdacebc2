// Stand-in for vivo's ad SDK (not on Maven Central): the banner and
// interstitial callbacks the plug-in implements.
package com.vivo.mobilead.listener;

import com.vivo.mobilead.model.VivoAdError;

public interface IAdListener {
    void onAdShow();
    void onAdFailed(VivoAdError vivoAdError);
    void onAdReady();
    void onAdClick();
    void onAdClosed();
}
