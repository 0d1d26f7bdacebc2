package com.velritra.vivo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritra.KdTool;
import com.unity3d.player.UnityPlayerActivity;
import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

public class LogoActivity extends Activity {
    private RelativeLayout txtLayout;
    private VivoSplashAd vivoSplashAd;

    /**
     * Cleared by every onPause and set at the end of onResume; fetchSplashAD also clears it when no
     * ad is configured.
     */
    private boolean canJump = false;
    /**
     * Delay in ms from next() to the Unity launch. Because it is static, the 5000 set when no ad
     * is configured also applies to any later instance in the same process.
     */
    private static int txtTime  = 3000;
    /**
     * Set by this instance's first onADDismissed, so later ones skip next().
     */
    private boolean isSplashDismissed = false;
    /**
     * Set true only when every check in hasNecessaryPMSGranted passes, and never reset; until then
     * onResume returns early.
     */
    private boolean isPMSDone = false;

    /**
     * Looks the label up by its resource id. A label given as a literal string has labelRes 0, so
     * getString throws and this returns null, which fetchSplashAD passes to setAppTitle.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips the ad when ads are off in KdTool or "vivo_splash_pos_id" is missing or empty.
     * Otherwise it builds the request from that id and "screenOrientation" and starts loading. It
     * returns before any ad is shown, leaving the listener callbacks to call next().
     */
    protected void fetchSplashAD(final Activity activity) {
        if (!KdTool.AD_OPEN || null == KdTool.config.get("vivo_splash_pos_id") || KdTool.config.get("vivo_splash_pos_id").toString().equals("")) {
            canJump = false;    // next() runs here, so the coming onResume must not run it again
            txtTime = 5*1000;
            KdTool.logi("====> No SplashAd!!!");
            next();
            return;
        }
        KdTool.logi("====> fetchSplashAd!!!!" + KdTool.config.get("screenOrientation") + ":" + KdTool.config.get("vivo_splash_pos_id") );
        try {
            SplashAdParams.Builder builder = new SplashAdParams.Builder(KdTool.config.get("vivo_splash_pos_id").toString());
            builder.setFetchTimeout(3000);
            builder.setAppTitle(getAppName(activity));
            builder.setAppDesc("娱乐休闲首选游戏");
            // 2 = landscape, 1 = portrait
            if (KdTool.config.get("screenOrientation").toString().toLowerCase().equals("landscape")) {
                builder.setSplashOrientation(2);
            } else {
                builder.setSplashOrientation(1);
            }

            vivoSplashAd = new VivoSplashAd(activity, new SplashAdListener(){
                @Override
                public void onADDismissed() {
                    KdTool.logi("====> splashAD onADDismissed");
                    if (!isSplashDismissed) {
                        isSplashDismissed = true;
                        next();
                    }
                }
                @Override
                public void onNoAD(AdError error) {
                    KdTool.logi("====> splashAD onNoAD:" + error);
                    // No ad: the ad is closed and the flow moves on; this path does not set
                    // isSplashDismissed.
                    vivoSplashAd.close();
                    next();
                }
                @Override
                public void onADPresent() {
                    KdTool.logi("====> splashAD onADPresent");
                }
                @Override
                public void onADClicked() {
                    KdTool.logi("====> splashAD onADClicked");
                }
            }, builder.build());
            vivoSplashAd.loadAd();
        } catch(Exception e) {
            KdTool.loge("====> splash ERR:" + e);
            e.printStackTrace();
            next();
        }
    }

    /**
     * The text layout is built here but not set as content; next() attaches it to the decor view.
     * requestWindowFeature must come before any content is added, which holds because nothing is
     * attached here. If KdTool.isMain is false, neither the permission check nor the ad starts
     * from here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        txtLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT );
        txtLayout.setLayoutParams(relativeParams);
        txtLayout.setBackgroundColor(Color.WHITE);

        TextView txt_splash = new TextView(this);
        String txt = "健康游戏忠告\n\n抵制不良游戏 拒绝盗版游戏\n注意自我保护 谨防受骗上当\n适度游戏益脑 沉迷游戏伤身\n合理安排时间 享受健康生活\n\n";
        txt_splash.setText(txt);
        txt_splash.setTextSize(25f);
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        txt_splash.setLayoutParams(txtParams);

        txt_splash.setGravity(Gravity.CENTER);
        txt_splash.setTextColor(Color.BLACK);

        TextView txt_copyright = new TextView(this);
        txt_copyright.setText("登记号："+"2000SR000000"+"    著作权人:示例软件工作室");
        RelativeLayout.LayoutParams txtParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        txtParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txt_copyright.setPadding(0,0,0,80);
        txt_copyright.setLayoutParams(txtParams2);

        txt_copyright.setGravity(Gravity.CENTER);
        txt_copyright.setTextColor(Color.BLACK);

        txtLayout.addView(txt_splash);
        txtLayout.addView(txt_copyright);

        if (KdTool.isMain(this)) {
            checkAndRequestPermissions();
        }
    }

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * If any checked permission is missing, a dialog that cannot be cancelled leads to a request
     * for four permissions, answered in onRequestPermissionsResult. Otherwise
     * hasNecessaryPMSGranted has already set isPMSDone and the ad is fetched. Called from onCreate
     * on the main thread, runOnUiThread runs the Runnable at once.
     */
    private void checkAndRequestPermissions() {
        KdTool.logi("=====> checkAndRequestPermissions");
        if (!hasNecessaryPMSGranted()) {
            String alertMsg = "游戏基本功能将使用您如下权限：\n" +
                    "* 存储: 游戏存档功能\n" +
                    "* 电话: 获取设备唯一标识\n" +
                    "* 定位: 获取设备位置\n" +
                    "拒绝权限会导致游戏无法正常进行";
            new AlertDialog.Builder(this).setMessage(alertMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] necessaryPMS = new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };
                    ActivityCompat.requestPermissions(LogoActivity.this, necessaryPMS,
                            REQUEST_PERMISSIONS_CODE);
                }
            }).setCancelable(false).show();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    fetchSplashAD(LogoActivity.this);
                }
            });
        }
    }

    /**
     * Checks phone state, write storage and read storage in that order, returning false at the
     * first one not granted.
     */
    private boolean hasNecessaryPMSGranted() {
        int rs;
        rs = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (rs != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        rs = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rs != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        rs = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (rs != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        isPMSDone = true;
        return true;
    }

    /**
     * Decides from hasNecessaryPMSGranted rather than from grantResults. If the checked
     * permissions are still missing, it shows a toast and finishes, so neither the ad nor next()
     * runs. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                if (hasNecessaryPMSGranted()) {
                    fetchSplashAD(this);
                } else {
                    Toast.makeText(this, "应用缺少SDK运行必须的WRITE_EXTERNAL_STORAGE，READ_CALENDAR权限！请点击\"应用权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    /**
     * Clears the decor view, shows the text layout and schedules the launch. Children are removed
     * from the last index down, so each removal leaves the remaining indices valid. Every call
     * schedules its own launch.
     */
    public void next() {
        ViewGroup vp = (ViewGroup) getWindow().getDecorView();
        int count = vp.getChildCount();
        for (int i=count-1; i>=0;i--) {
            View viewChild = vp.getChildAt(i);
            vp.removeView(viewChild);
        }
        // addView throws IllegalStateException for a view that still has a parent, so txtLayout is
        // detached from any parent first.
        if (txtLayout.getParent() != null) {
            ViewGroup vpLayout = (ViewGroup) txtLayout.getParent();
            vpLayout.removeView(txtLayout);
        }
        vp.addView(txtLayout);


        if (KdTool.isGoMain()) {
            // The Handler uses the calling thread's Looper. After txtTime ms (3000, or 5000 with
            // no ad configured) it starts UnityPlayerActivity with NEW_TASK and CLEAR_TASK, which
            // clears the current task, and finishes this activity. If KdTool.isGoMain is false,
            // only an alert is shown.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Intent mainIntent = new Intent(LogoActivity.this, UnityPlayerActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    LogoActivity.this.startActivity(mainIntent);
                    LogoActivity.this.finish();
                    return false;
                }
            });
            handler.sendEmptyMessageDelayed(0, txtTime);
        } else {
            KdTool.alert(this, "初始化失败!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    /**
     * Returns early until isPMSDone is true. After that, next() runs only if canJump is still true
     * from the last onResume, meaning no onPause has cleared it since; either way canJump ends
     * true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KdTool.logi("====> onResume mCanJump:" + canJump + ",isPMSDone:" + isPMSDone);
        if (!isPMSDone) {
            return;
        }
        if (canJump) {
            next();
        }
        canJump = true;
    }

    /**
     * Returning true consumes the key, so Back cannot leave this screen; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
