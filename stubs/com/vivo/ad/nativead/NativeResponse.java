// Stand-in for vivo's ad SDK (not on Maven Central): one native ad's data;
// registerView makes the click view report a click to the listener that loaded it.
package com.vivo.ad.nativead;

import android.view.View;

import java.util.List;

public class NativeResponse {
    private final int adType;
    private final List<String> imgUrl;
    private final String iconUrl, title, desc, adMarkUrl, adMarkText, adTag;
    public NativeAdListener listener;

    public NativeResponse(int adType, List<String> imgUrl, String iconUrl, String title, String desc,
                          String adMarkUrl, String adMarkText, String adTag) {
        this.adType = adType;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.title = title;
        this.desc = desc;
        this.adMarkUrl = adMarkUrl;
        this.adMarkText = adMarkText;
        this.adTag = adTag;
    }

    public int getAdType() { return adType; }
    public List<String> getImgUrl() { return imgUrl; }
    public String getIconUrl() { return iconUrl; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getAdMarkUrl() { return adMarkUrl; }
    public String getAdMarkText() { return adMarkText; }
    public String getAdTag() { return adTag; }

    public void registerView(View adView, View clickView) {
        clickView.setOnClickListener(v -> listener.onClick(this));
    }
}
