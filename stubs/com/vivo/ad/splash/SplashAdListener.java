// Stand-in for vivo's ad SDK (not on Maven Central): the splash callbacks the plug-in implements.
package com.vivo.ad.splash;

import com.vivo.ad.model.AdError;

public interface SplashAdListener {
    void onADDismissed();
    void onNoAD(AdError error);
    void onADPresent();
    void onADClicked();
}
