// Stand-in for vivo's ad SDK (not on Maven Central): the native ad
// callbacks the plug-in implements.
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

public interface NativeAdListener {
    void onADLoaded(List<NativeResponse> list);
    void onNoAD(AdError adError);
    void onClick(NativeResponse nativeResponse);
}
