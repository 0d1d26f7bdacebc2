package com.velritra.vivo;

import android.app.Application;

import com.velritra.Kct;
import com.velritra.KdTool;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Comm and NativeAdView read KdTool.config in their static initialisers, so it is loaded first.
        KdTool.loadConfig(this);
        Kct.appInit(this);
        Comm.appInit(this);
    }
}
