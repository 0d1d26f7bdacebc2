// Stand-in for vivo's ad SDK (not on Maven Central): loadAd answers one
// response, the one a test set in nextResponse or else an icon ad with title, description and an
// ad-mark text, whose image is a file: URL of a small plain placeholder written to the cache; an
// empty position id gets onNoAD. Callbacks come on the main looper.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class VivoNativeAd {
    public static NativeResponse nextResponse;
    private final Activity activity;
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    // A 64x64 solid purple PNG in the cache folder, as a file: URL.
    public static String placeholderUrl(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "native_placeholder.png");
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.parseColor("#6a1b9a"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    public void loadAd() {
        Handler main = new Handler(Looper.getMainLooper());
        if (params.posId == null || params.posId.isEmpty()) {
            main.post(() -> listener.onNoAD(new AdError(40218, "empty position id")));
            return;
        }
        NativeResponse response = nextResponse;
        nextResponse = null;
        if (response == null) {
            try {
                response = new NativeResponse(2, null, placeholderUrl(activity), "示例游戏", "点击下载，立即开玩", null, "vivo", "广告");
            } catch (IOException e) {
                main.post(() -> listener.onNoAD(new AdError(40219, e.toString())));
                return;
            }
        }
        response.listener = listener;
        final NativeResponse loaded = response;
        main.post(() -> listener.onADLoaded(Collections.singletonList(loaded)));
    }
}
