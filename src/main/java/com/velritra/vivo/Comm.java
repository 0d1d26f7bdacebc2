/*
 * Bridges a Unity game to the vivo union and ad SDKs on Android: account login with anti-addiction
 * checks, a one-time privacy consent dialog, signed payments with recovery of unconfirmed orders,
 * and banner, interstitial, rewarded-video and native ads. All state is static and shared. appInit
 * runs first from the Application, and unityInit must run before nearly everything else, because
 * it stores the activity and the SharedPreferences that getSp, payments and consent rely on. A
 * payment writes its order to preferences before the SDK is called, and the result callback clears
 * it. An unknown result, or a later start through checkOrder, sends the stored order through
 * queryOrderResult. Ads are driven by KdTimer objects passed in by the caller; each show method
 * keeps its timer, calls the timer's done callback on the events that end that ad type, and
 * reports availability through KdTool.setReady.
 */
package com.velritra.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritra.KdTimer;
import com.velritra.KdTool;
import com.velritra.MyCallback;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;
import com.vivo.unionsdk.open.OrderResultEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.QueryOrderCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoQueryOrderInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xss.bpblz.vivo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class Comm {
    /**
     * Set by unityInit and null until then. showPrivate, showPrivWebContent and exit check for
     * null, while most other methods assume it is already set.
     */
    private static Activity mainActivity = null;

    /**
     * Preference key whose value becomes "true" once the user accepts the privacy dialog. It lives
     * in the same preferences file as the pending order.
     */
    private static final String PRIVATECHECK = "vivo_private_check";
    //sp下的key
    private static final String SP_CP_ORDERNO = "sp_cpOrderNumber";        //cp方订单号
    /**
     * The four SP_ keys together describe at most one unconfirmed payment. vivoPay writes them and
     * clearUncheckedPay blanks them; an empty merchant order number means nothing is pending.
     */
    private static final String SP_TRANSNO = "sp_vivoTransNo";          //订单号
    private static final String SP_PRICE = "sp_price";                //支付金额
    private static final String SP_FEECODE = "sp_feeCode";            //计费代码

    /**
     * Timer of the interstitial request in progress; its done callback fires when an interstitial
     * is shown.
     */
    private static KdTimer interKdTimer;
    //banner
    private static FrameLayout mBannerContainer = null;
    /**
     * Current banner ad; showBanner destroys it before creating the next one.
     */
    private static VivoBannerAd mBannerAd;
    private static KdTimer bannerKdTimer;
    /**
     * Time in ms of the last banner onAdShow. The initial 0 lets the first showBanner pass the
     * interval check.
     */
    private static long bannerShowTime=0;
    /**
     * Read in the static initializer, so KdTool.config must hold vivo_banner_refresh, in seconds,
     * before this class loads; a missing or non-numeric value makes parseLong throw and class
     * loading fail. Example: 30 gives 30000 ms.
     */
    private static long bannerSleepTime= 1000*Long.parseLong(String.valueOf(KdTool.config.get("vivo_banner_refresh")));		//banner显示的间隔时间

    private static VivoInterstitialAd mInterstitialAd;
    /**
     * When true, the next onAdReady shows the interstitial at once. showInterstitialAd sets it,
     * and it is cleared after that show or on close, so a plain preload through initAD stays
     * hidden.
     */
    private static boolean interAutoShow = false;

    private static VivoVideoAd mRewardVideoAd;
    private static boolean isVideoLoad = false;			//视频是否已加载成功
    /**
     * True from the moment a delayed reload is scheduled until the video loads or starts playing;
     * showVideo reads it to avoid scheduling a second reload.
     */
    private static boolean isVideoLoading = false;		//激励视频在加载中
    private static KdTimer videoKdTimer;

    private static VivoNativeAd mNativeAd;
    /**
     * First response from the latest native load, or null after onNoAD. showNativeAd reads it both
     * on the UI thread and on its download thread.
     */
    private static NativeResponse mINativeAdData;

    private static KdTimer nativeTimer;
    /**
     * Native ad view built by the current showNativeAd; closeNativeAd removes it from the content
     * frame.
     */
    private static NativeRoot adInsertView = null;
    /**
     * Handler of the current native show. Image messages are honored only while the handler is
     * still this field's value, so replacing or nulling the field discards late downloads.
     */
    private static Handler nativeHandler;
    /**
     * kId of the native ad slot, set by createTask or onShowKds and only logged in this class.
     */
    private static int nativeKid = 0;
    /**
     * Ad mark for native ads, filled by the download thread; when the bitmap is set, it takes
     * priority over the text.
     */
    private static Bitmap logoBmp =null ;
    private static String logoStr = "";

    private static SharedPreferences sp;
    /**
     * openId from the last vivo login, sent as the external user id of each payment; empty before
     * any login.
     */
    private static String openid = "";

    /**
     * Returns "" both before unityInit creates the preferences and for a missing key, so callers
     * test for "" rather than null.
     */
    public static String getSp(String skey) {
        if (sp == null) {
            return "";
        } else {
            return sp.getString(skey, "");
        }
    }

    /**
     * Blanks all four pending-order keys, which marks no order as unconfirmed. commit writes
     * synchronously, so the cleared state survives an immediate process exit. Does nothing before
     * unityInit.
     */
    public static void clearUncheckedPay() {
        if (sp != null) {
            sp.edit().putString(SP_CP_ORDERNO, "").putString(SP_TRANSNO, "")
                .putString(SP_PRICE, "").putString(SP_FEECODE, "")
                .commit();
        }
    }

    /**
     * Called with the Application before unityInit. The union SDK is always initialized, while the
     * ad manager is initialized only when KdTool.AD_OPEN is set; an exception from it is printed
     * so startup continues without ads.
     */
    public static final void appInit(Application ctx) {
        VivoUnionSDK.initSdk(ctx, (String)KdTool.config.get("vivo_app_id"), false);

        if (KdTool.AD_OPEN) {
            try {
                VivoAdManager.getInstance().init(ctx, (String)KdTool.config.get("vivo_ad_app_id"));
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final boolean isGoMain() {
        return true;
    }

    /**
     * 异常订单注册校验
     */
    public static final void checkOrder() {
        // Runs from unityInit after the preferences exist. The toast appears on every call, before
        // any query.
        KdTool.logi("====> 补单查询: "+ getSp(SP_CP_ORDERNO)+"|"+getSp(SP_TRANSNO)+"|"+getSp(SP_PRICE)+"|"+getSp(SP_FEECODE));
        Toast.makeText(mainActivity, "异常订单注册校验通过", Toast.LENGTH_LONG).show();
        // A non-empty stored merchant order number means an earlier vivoPay never reached a
        // definite result. It is rechecked with the stored trans number, price and fee code; the
        // trans number is empty if the pay callback never ran.
        if (!getSp(SP_CP_ORDERNO).equals("")){//不为空，说明有未确认的订单
            queryOrderResult(getSp(SP_CP_ORDERNO), getSp(SP_TRANSNO), getSp(SP_PRICE), getSp(SP_FEECODE));
        }
    }

    /**
     * Shows the page at url in a dialog with one OK button. The dialog appears only after the page
     * finishes loading, so a page that never finishes shows nothing.
     */
    public static final void showPrivWebContent(String url) {
        if (mainActivity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        final View view = mainActivity.getLayoutInflater().inflate(R.layout.priv_alert_web, null);
        final WebView webView = view.findViewById(android.support.v4.R.id.notification_main_column_container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public void onPageStarted(WebView view, String url, Bitmap favicon) {

                                      }

                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                          // Links open inside the same WebView rather than in
                                          // another app; returning true tells WebView the
                                          // navigation was handled here.
                                          view.loadUrl(url);

                                          return true;
                                      }

                                      @Override
                                      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                          // Any certificate error cancels the load instead of
                                          // proceeding.
                                          handler.cancel();
                                      }

                                      @Override
                                      public void onPageFinished(WebView web, String url) {
                                          // A link tapped in the page finishes loading again; the dialog is shown once.
                                          if (view.getParent() == null) {
                                              builder.show();
                                          }
                                      }
                                  }

        );
        // Button and view are set before any onPageFinished can call builder.show(), because that
        // callback arrives later on the UI thread this method runs on.
        builder.setPositiveButton("确定", null);
        builder.setView(view);
    }

    /**
     * Reports consent to Unity through the private_obj/private_fn message with the argument
     * "true". The message goes out at once when consent is already stored, or after the user taps
     * confirm; declining exits the process. It is sent only when both keys exist and private_obj
     * is non-empty.
     */
    public static final void showPrivate() {
        if (mainActivity == null) {
            return;
        }

        if (getSp(Comm.PRIVATECHECK).equals("true")) {
            //已勾选同意,直接返回true
            if (KdTool.config.containsKey("private_obj") && KdTool.config.containsKey("private_fn")
                && KdTool.config.get("private_obj").toString().length() > 0) {
                KdTool.unitySendMessage(KdTool.config.get("private_obj").toString(), KdTool.config.get("private_fn").toString(), "true");
            }
            return;
        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Created bare rather than built with a view, because its content is replaced
                    // after show() below.
                    final AlertDialog alertPrivate = new AlertDialog.Builder(mainActivity).create();
                    String gameName = KdTool.config.get("gameName").toString();

                    String alertTxt = "欢迎您进入《"+gameName+"》，我们非常重视您的个人信息和隐私保护。为更好地保障您的个人权益，请您仔细阅读我们的《服务协议》和《隐私政策》。" +
                        "通过这些条款您可以了解我们如何收集、使用、保护和管理这些信息。\n点击\"确定\"即表示您已阅读完毕并同意上述协议和政策中的全部内容。";
                    // The privacy policy opens at private_url, and the service agreement at the
                    // same URL with "2" appended.
                    final String privateUrl = KdTool.config.get("private_url").toString();

                    SpannableStringBuilder builder = new SpannableStringBuilder(alertTxt);
                    // Each span covers i to i + 6, the six characters of a bracketed title found
                    // by indexOf in the same text. The two titles are different strings, so each
                    // lookup lands on its own title.
                    int i = alertTxt.indexOf("《服务协议》");
                    builder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            KdTool.logi("=====> 《服务协议》clicked!!" + privateUrl + "2");
                                            showPrivWebContent(privateUrl + "2");
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.parseColor("#2a90d7"));
                                        }
                                    }
                        , i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    i = alertTxt.indexOf("《隐私政策》");
                    builder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            KdTool.logi("=====> 《隐私政策》clicked!!");
                                            showPrivWebContent(privateUrl);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.parseColor("#2a90d7"));
                                        }
                                    }
                        , i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The text and button views are looked up by ids from the support library's R
                    // class, so those ids must exist in priv_alert.
                    ViewGroup view_priv = (ViewGroup)LayoutInflater.from(mainActivity).inflate(R.layout.priv_alert,null);
                    TextView dialogTxt = view_priv.findViewById(android.support.v4.R.id.normal);
                    TextView yesButton = view_priv.findViewById(android.support.v4.R.id.notification_main_column);
                    TextView exitButton = view_priv.findViewById(android.support.v4.R.id.notification_background);

                    dialogTxt.setText(builder);
                    // Without LinkMovementMethod the ClickableSpans are drawn but never receive
                    // taps.
                    dialogTxt.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KdTool.logi("=====> 隐私政策 确定");
                            // Consent is committed before the Unity message, so the next
                            // showPrivate skips the dialog.
                            sp.edit().putString(Comm.PRIVATECHECK, "true").commit();
                            if (KdTool.config.containsKey("private_obj") && KdTool.config.containsKey("private_fn")
                                && KdTool.config.get("private_obj").toString().length() > 0) {
                                KdTool.unitySendMessage(KdTool.config.get("private_obj").toString(), KdTool.config.get("private_fn").toString(), "true");
                            }
                            alertPrivate.dismiss();
                        }
                    });

                    exitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KdTool.logi("=====> 退出游戏");
                            // Declining ends the process immediately. No consent is stored, so the
                            // dialog appears again on the next start.
                            System.exit(0);
                        }
                    });
                    // Not cancelable, so the back key or a tap outside cannot dismiss it without a
                    // choice.
                    alertPrivate.setCancelable(false);
                    alertPrivate.show();
                    // The custom view is set after show(), once the dialog has created its own
                    // content, so it replaces that content.
                    alertPrivate.setContentView(view_priv);
                }
            });
        }
    }

    /**
     * Must be called with the game activity before payments, ads or consent. The activity and
     * preferences are set first because the order handler, checkOrder and the login callback all
     * use them, and login is started last, once its callback is registered.
     */
    public static final void unityInit(Activity activity) {
        mainActivity = activity;
        sp = mainActivity.getSharedPreferences("vivo_pay_order", Context.MODE_PRIVATE);

        VivoUnionSDK.registerOrderResultEventHandler(new OrderResultEventHandler() {
            @Override
            public void process(OrderResultInfo orderResultInfo) {
                KdTool.logi("====> 补单查询: " + orderResultInfo.toString());
                // The SDK's order info carries no fee code, so the fee code stored by the last
                // vivoPay is used, or "" if none is pending.
                queryOrderResult(orderResultInfo.getCpOrderNumber(), orderResultInfo.getTransNo(), orderResultInfo.getProductPrice(), getSp(SP_FEECODE));
            }
        });

        //异常订单注册校验
        checkOrder();

        // 注册ACCOUNT回调API
        VivoUnionSDK.registerAccountCallback(mainActivity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                KdTool.logi("===> vivo login ok:"+userName+","+openId);
                Comm.openid = openId;

                // When FangCM.init returns false, the real-name status is fetched asynchronously
                // and showPrivate runs right away without waiting for that answer. When it returns
                // true, only canPlay is checked.
                if (!FangCM.init(mainActivity)) {
                    //防沉迷实名注册
                    VivoUnionSDK.getRealNameInfo(mainActivity, new VivoRealNameInfoCallback() {
                        @Override
                        public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                            // 是否实名认证
                            KdTool.logi("====> 防沉迷实名 onGetRealNameInfoSucc,isRealName:"+isRealName+",age:"+age);
                            // Only a positive answer marks the player as registered. The age is
                            // recorded either way, and a player who may not play is shown the exit
                            // alert.
                            if (isRealName) {
                                FangCM.setIsReg(true);
                            }
                            FangCM.setAge(age);
                            if (!FangCM.canPlay()) {
                                FangCM.exitWithAlert(mainActivity);
                            }
                        }

                        @Override
                        public void onGetRealNameInfoFailed() {
                            // 获取实名认证信息失败
                            FangCM.setIsReg(false);
                        }
                    });
                } else {
                    //防沉迷实名无需注册
                    if (!FangCM.canPlay()) {
                        FangCM.exitWithAlert(mainActivity);
                        // Returning here skips showPrivate, so a blocked player never sees the
                        // consent dialog.
                        return;
                    }
                }
                showPrivate();
            }

            @Override
            public void onVivoAccountLoginCancel() {
            }

            @Override
            public void onVivoAccountLogout(int resultCode) {
                KdTool.logi("===> vivo logout ok:" + resultCode);
            }
        });

        // 拉起登录页面
        VivoUnionSDK.login(mainActivity);
    }

    public static final void onDestroy(Activity activity) {

    }

    public static final void exit() {
        // Play time is updated first, even when unityInit never ran.
        FangCM.updatePlayTime();

        if (mainActivity == null) {
            KdTool.loge("[exit]unityInit not finished.");
            return;
        }
        // runOnUiThread lets exit be called from any thread while the SDK dialog opens on the UI
        // thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.exit(mainActivity, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                        //用户取消退出
                    }

                    @Override
                    public void onExitConfirm() {
                        //用户确认退出，CP需要处理游戏退出逻辑并自己调用结束游戏进程
                        mainActivity.finish();
                        // System.exit follows finish, so the process itself ends and not just the
                        // activity.
                        System.exit(0);
                    }
                });
            }
        });
    }

    /**
     * 查询订单情况
     * @param cpOrderNumber CP方订单号
     * @param vivoTransNo vivo订单号
     * @param price 订单金额
     * @param feeCode 计费代码
     */
    private static void queryOrderResult(String cpOrderNumber, final String vivoTransNo, String price, final String feeCode) {
        // The map feeds the signature, and the query builder then takes the same values, so the
        // signed and sent fields match; version appears only in the signed map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", String.valueOf(KdTool.config.get("vivo_app_id")));
        params.put("cpId", KdTool.config.get("vivo_cp_id").toString());
        params.put("cpOrderNumber", cpOrderNumber);
        params.put("orderNumber", vivoTransNo);
        params.put("orderAmount", price);
        params.put("version", "1.0.0");

        String signature = VivoSignUtils.getVivoSign(params, KdTool.config.get("vivo_app_key").toString());

        final VivoQueryOrderInfo.Builder builder = new VivoQueryOrderInfo.Builder(signature);
        builder.appId(params.get("appId"))
            .cpId(params.get("cpId"))
            .cpOrderNumber(params.get("cpOrderNumber"))
            .orderNumber(vivoTransNo)
            .orderAmount(price);

        // 查询订单支付情况
        VivoUnionSDK.queryOrderResult(builder.build(), new QueryOrderCallback() {
            @Override
            public void onResult(int retCode, OrderResultInfo orderResultInfo) {
                // retCode 0 delivers the item and clears the pending order, and 1 clears it
                // without delivery. Code 3 and any other code keep the order stored, so checkOrder
                // queries it again on the next start.
                switch (retCode) {
                    case 0:
                        //订单处理成功
                        KdTool.unitySendMessage(KdTool.config.get("buy_succ_object").toString(), KdTool.config.get("buy_succ_fn").toString(), feeCode);
                        // Cleared right after crediting, so a later checkOrder does not credit the
                        // same order again.
                        clearUncheckedPay();
                        //唤醒服务器的回调
                        VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
                        KdTool.alert(mainActivity, "未完成订单处理成功!");
                        break;

                    case 1:
                        // 订单支付失败
                        clearUncheckedPay();
                        KdTool.alert(mainActivity, "未完成订单支付失败!");
                        break;

                    case 3:
                        //接口传参错误
                        KdTool.loge("====> 补单查询接口传参错误:"+ cpOrderNumber+"|"+vivoTransNo+"|"+ price+"|"+ feeCode);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    //VIVO支付
    private static final void vivoPay(final String feeCode, final int amount, String productName, int which, final String sucObj, final String sucFn) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("appId", String.valueOf(KdTool.config.get("vivo_app_id")));
        // The order number is feeCode, an underscore and the current time in ms; feeCode g1 at
        // time 1234 gives g1_1234. extInfo for amount 600 and fee code g1 is ext_600_g1.
        params.put("cpOrderNumber", feeCode+"_"+System.currentTimeMillis());
        params.put("notifyUrl", "https://pay-notify.example/vivo/sync");
        params.put("orderAmount", String.valueOf(amount));
        params.put("productName", productName);
        params.put("productDesc", productName);    //desc与product没区别
        params.put("extInfo", "ext_"+amount+"_"+feeCode);    //透传参数

        String signature = VivoSignUtils.getVivoSign(params, KdTool.config.get("vivo_app_key").toString());
        // The builder repeats the signed values. setExtUid adds the login openId, which is not
        // among the signed params.
        final VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(params.get("appId"))
            .setCpOrderNo(params.get("cpOrderNumber"))
            .setExtInfo(params.get("extInfo"))
            .setNotifyUrl(params.get("notifyUrl"))
            .setOrderAmount(String.valueOf(amount))
            .setProductDesc(productName)
            .setProductName(productName)
            .setVivoSignature(signature)
            .setExtUid(openid)
            .build();

        // The order is stored before payNowV2, so if the process dies during payment checkOrder
        // finds it on the next start. The trans number is not known yet and is added in the
        // callback.
        sp.edit().putString(SP_CP_ORDERNO, vivoPayInfo.getCpOrderNo())//商户订单号，异常时查询
            .putString(SP_PRICE, vivoPayInfo.getOrderAmount())//订单金额
            .putString(SP_FEECODE, feeCode)
            .commit();

        // which + 1 goes to the SDK as the last argument: 1 for the first chooser item, 2 for the
        // second.
        VivoUnionSDK.payNowV2(mainActivity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                KdTool.logi("====> onVivoPayResult:"+code+", "+ orderResultInfo.getTransNo());
                // The trans number is stored for every result code, including the codes that clear
                // the order right after.
                sp.edit().putString(SP_TRANSNO, orderResultInfo.getTransNo()).commit();

                if (code == 0) {
                    //订单支付成功
                    KdTool.unitySendMessage(sucObj, sucFn, feeCode);
                    clearUncheckedPay();
                    //唤醒服务器的回调
                    VivoUnionSDK.sendCompleteOrderNotification(orderResultInfo);
                    FangCM.updateMonthPay(amount);
                    KdTool.alert(mainActivity, "支付成功!");

                } else if (code == -1) {
                    //订单支付取消
                    Toast.makeText(mainActivity, "取消支付", Toast.LENGTH_SHORT).show();
                    clearUncheckedPay();

                } else if (code == -100) {
                    //订单状态未知
                    Toast.makeText(mainActivity, "未知状态，请查询订单", Toast.LENGTH_SHORT).show();
                    // An unknown status keeps the stored order and queries it at once, using the
                    // vivo trans number from this callback.
                    queryOrderResult(vivoPayInfo.getCpOrderNo(), orderResultInfo.getTransNo(), vivoPayInfo.getOrderAmount(), feeCode);
                } else {
                    KdTool.alert(mainActivity, "支付失败!");
                    clearUncheckedPay();
                }
            }
        }, which+1);
    }

    /**
     * Uses the global buy_succ_object/buy_succ_fn pair as the Unity target.
     */
    public static final void pay(String feeCode, int amount, String productName) {
        payWithSuc(feeCode, amount, productName, (String)KdTool.config.get("buy_succ_object"), (String)KdTool.config.get("buy_succ_fn"));
    }

    /**
     * Must run after unityInit, since mainActivity is used at once. The chooser is shown on the UI
     * thread, and a refusal from FangCM.canPay stops before any order is created or stored.
     */
    public static final void payWithSuc(final String feeCode, final int amount, final String productName, final String sucObj, final String sucFn){
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!FangCM.canPay(amount)) {
                    KdTool.alert("按照防沉迷的限制规则，您的支付已达上限，无法再次付费，谢谢。");
                } else {
                    String[] items = new String[] {"微信", "支付宝"};
                    new AlertDialog.Builder(mainActivity)
                        .setTitle("选择支付方式")
                        .setItems(items, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // which is the tapped index in items: 0 for the first entry, 1 for
                                // the second.
                                vivoPay(feeCode, amount, productName, which, sucObj, sucFn);
                            }
                        })
                        .show();
                }
            }
        });
    }

    public static final void onResume(Activity activity) {

    }

    public static final void onPause(Activity activity) {

    }

    /**
     * Banners have no preload here, and any unknown type is ignored.
     */
    public static void initAD(String type) {
        KdTool.logi("===> initAD:"+type);
        if (type.equals("interstitial")) {
            initInterstitialAd();
        } else if (type.equals("video")) {
            initVideo();
        } else if (type.equals("native")) {
            initNativeAd();
        }
    }

    /**
     * Only native requests use kId; other types are ignored.
     */
    public static void onShowKds(String adsType, int kId, String para, String backupType) {
        if (adsType.equals("native")) {
            nativeKid = kId;
            KdTool.logi("===> showKds native:"+kId);
        }
    }

    /**
     * Wraps the show method for kType in a callback bound to kdTimer. An unknown type is logged
     * and null is returned, so callers must check for null. For native, kdConf's kId must be a
     * String holding an integer; it is read once, when the task is created.
     */
    public static final MyCallback createTask(String kType, final KdTimer kdTimer, HashMap kdConf) {
        MyCallback task = null;

        if (kType.equals("interstitial")) {
            task = new MyCallback() {
                @Override
                public void callback() {
                    showInterstitialAd(kdTimer);
                }
            };
        } else if (kType.equals("banner")) {
            task = new MyCallback() {
                @Override
                public void callback() {
                    showBanner(kdTimer);
                }
            };
        } else if (kType.equals("native")) {
            nativeKid = Integer.parseInt((String)kdConf.get("kId"));
            task = new MyCallback() {
                @Override
                public void callback() {
                    showNativeAd(kdTimer);
                }
            };
        } else if (kType.equals("video")) {
            task = new MyCallback() {
                @Override
                public void callback() {
                    showVideo(kdTimer);
                }
            };
        } else {
            KdTool.loge("===> [ERR!!!!!!]kdInitsPara ERROR!");
        }

        return task;
    }

    /**
     * Rounds dp times density: 50 dp at density 2.75 is 137.5, which rounds to 138 px. Needs
     * mainActivity to be set.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
        return Math.round(dp * dm.density);
    }

    //----------------------Banner部分-------------------------
    public static final void showBanner(final KdTimer kdTimer) {
        // Throttle: a new banner is requested only when bannerSleepTime has passed since the last
        // onAdShow, and a skipped call leaves bannerKdTimer untouched. With a 30 s interval, a
        // call 10 s after a show returns here.
        if (System.currentTimeMillis()-bannerShowTime < bannerSleepTime) {
            KdTool.logi("====> banner间隔时间未到,"+bannerShowTime+","+System.currentTimeMillis()+","+bannerSleepTime);
            return ;
        }

        // Kept so closeBanner can stop this timer.
        bannerKdTimer = kdTimer;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A previous container that is still attached is detached before a fresh one is
                // added, so only one banner container is on screen at a time.
                if (mBannerContainer != null) {
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    if (parent != null)
                        parent.removeView(mBannerContainer);
                }
                mBannerContainer = new FrameLayout(mainActivity);

                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int bannerAlign ;
                if (KdTool.config.containsKey("banner_align")) {
                    // banner_align is a Gravity bit mask stored as an integer string, used as the
                    // outer container's gravity.
                    bannerAlign = Integer.parseInt(KdTool.config.get("banner_align").toString());
                } else{
                    bannerAlign =  (Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                }

                containerParams.gravity = bannerAlign;
                mainActivity.addContentView(mBannerContainer, containerParams);

                FrameLayout bannerIn = new FrameLayout(mainActivity);
                FrameLayout.LayoutParams bannerInLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (KdTool.config.containsKey("banner_width")) {
                    int bannerWidth = Integer.parseInt((String)KdTool.config.get("banner_width"));
                    DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
                    // 小于等于0或大于屏幕使用满屏
                    if (bannerWidth > 0 && bannerWidth < dm.widthPixels / dm.density) {
                        bannerInLayout = new FrameLayout.LayoutParams(dpToPx(bannerWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
                if (KdTool.config.containsKey("banner_margins")) {
                    // Margin keys "0" to "3" map to left, top, right and bottom in dp, and a
                    // missing key stays 0.
                    int[] bannerMargins = new int[]{0, 0, 0, 0};
                    HashMap margins = (HashMap) KdTool.config.get("banner_margins");
                    for (int i = 0; i < bannerMargins.length; i ++) {
                        if (margins.get(String.valueOf(i)) != null) {
                            bannerMargins[i] = Integer.parseInt(margins.get(String.valueOf(i)).toString());
                        }
                    }
                    bannerInLayout.setMargins(dpToPx(bannerMargins[0]), dpToPx(bannerMargins[1]), dpToPx(bannerMargins[2]), dpToPx(bannerMargins[3]));
                }
                bannerInLayout.gravity = Gravity.CENTER_HORIZONTAL;

                mBannerContainer.addView(bannerIn, bannerInLayout);

                //destroy掉旧的banner，然后重新load
                if (mBannerAd != null) {
                    // The old ad is destroyed before its replacement is created.
                    mBannerAd.destroy();
                }
                BannerAdParams.Builder builder = new BannerAdParams.Builder((String)KdTool.config.get("vivo_banner_pos_id"));
                //自动刷新间隔(秒)
                builder.setRefreshIntervalSeconds(Integer.parseInt(String.valueOf(KdTool.config.get("vivo_banner_refresh"))));

                mBannerAd = new VivoBannerAd(mainActivity, builder.build(), new IAdListener() {
                    @Override
                    public void onAdShow() {
                        KdTool.logi("===> banner onAdShow");
                        // This timestamp drives the throttle at the top of showBanner.
                        bannerShowTime  = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        KdTool.loge("===> banner onAdFailed:" + vivoAdError.getErrorMsg());
                        // Failure and close both end the timer's cycle through its done callback
                        // and mark the banner unavailable.
                        kdTimer.getDoneCallback().callback();
                        KdTool.setReady("banner", false);
                    }

                    @Override
                    public void onAdReady() {
                        KdTool.logi("===> banner onAdReady");
                        KdTool.setReady("banner", true);
                    }

                    @Override
                    public void onAdClick() {
                        KdTool.logi("===> banner onAdClick");
                    }

                    @Override
                    public void onAdClosed() {
                        KdTool.logi("===> banner onAdClosed");
                        kdTimer.getDoneCallback().callback();
                        KdTool.setReady("banner", false);
                    }
                });
                //获取banner广告视图
                View adView = mBannerAd.getAdView();
                //将广告视图添加到容器内
                if (adView != null) {
                    // When getAdView returns null, nothing is added and the empty container stays
                    // attached.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;// 水平居中
                    bannerIn.addView(adView, lp);
                }
            }
        });
    }

    /**
     * Does nothing until a banner has been shown. Otherwise it stops the timer and detaches the
     * container on the UI thread, while the ad object is kept until the next showBanner destroys
     * it.
     */
    public static final void closeBanner() {
        if ((bannerKdTimer == null) || (mBannerContainer == null)) {
            return ;
        }
        bannerKdTimer.stopTimer();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                if (parent != null) {
                    parent.removeView(mBannerContainer);
                }
            }
        });
    }

    //------------插页部分----------------
    public static final void initInterstitialAd() {
        // Each call creates a new interstitial object, replacing the previous one, and starts its
        // load.
        InterstitialAdParams.Builder builder = new InterstitialAdParams.Builder((String)KdTool.config.get("vivo_interstitial_pos_id"));
        KdTool.logi("===> inter id:"+KdTool.config.get("vivo_interstitial_pos_id"));
        mInterstitialAd = new VivoInterstitialAd(mainActivity, builder.build(), new IAdListener() {
            @Override
            public void onAdShow() {
                KdTool.logi("===> inter onAdShow");
                KdTool.setReady("interstitial", false);
                // For the timer, showing the interstitial, not closing it, ends the cycle.
                // interKdTimer must already be set, and showInterstitialAd sets it before loading.
                interKdTimer.getDoneCallback().callback();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                KdTool.loge("===> inter onAdFailed"+vivoAdError.getErrorMsg());
            }

            @Override
            public void onAdReady() {
                KdTool.logi("===> inter onAdReady");
                KdTool.setReady("interstitial", true);
                // Only a load requested by showInterstitialAd displays the ad. The flag is cleared
                // first, so a second ready event does not show the ad again.
                if (interAutoShow) {
                    interAutoShow = false;
                    // showAd is posted to the UI thread instead of being called from the listener.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.showAd();
                        }
                    });
                }
            }

            @Override
            public void onAdClick() {
                KdTool.logi("===> inter onAdClick");
            }

            @Override
            public void onAdClosed() {
                KdTool.logi("===> inter onAdClosed");

                interAutoShow = false;
            }
        });
        mInterstitialAd.load();
    }

    /**
     * Stores the timer, turns on auto-show, and starts a fresh load whose onAdReady displays the
     * ad; if the load fails, nothing is shown.
     */
    public static void showInterstitialAd(KdTimer kdTimer) {
        interKdTimer = kdTimer;
        interAutoShow = true;
        initInterstitialAd();
    }

    //----------激励视频部分------------
    public static final void initVideo() {
        // Hardware acceleration is enabled on the activity window before the video ad is created.
        mainActivity.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        String videoId = String.valueOf(KdTool.config.get("vivo_video_pos_id"));
        VideoAdParams.Builder builder = new VideoAdParams.Builder(videoId);
        KdTool.logi("===> video id:"+videoId);
        // Each call replaces mRewardVideoAd with a new object and starts loading it.
        mRewardVideoAd = new VivoVideoAd(mainActivity, builder.build(), new VideoAdListener() {
            @Override
            public void onAdLoad() {
                KdTool.loge("===> video onAdLoad");
                // This loaded state is what showVideo checks before showing.
                isVideoLoad = true;
                isVideoLoading = false;
            }

            @Override
            public void onAdFailed(String s) {
                KdTool.loge("===> video onAdFailed:"+s);
                // A failed load is retried after the delay in loadVideoWithSleep.
                loadVideoWithSleep();
            }

            @Override
            public void onVideoStart() {
                KdTool.logi("===> video onVideoStart");
                isVideoLoading = false;
            }

            @Override
            public void onVideoCompletion() {
                //视频播放完成，可以给予奖励
                KdTool.logi("===> video onVideoCompletion");
                // The reward signal is tied to completion; closing before completion never calls
                // the done callback here.
                videoKdTimer.getDoneCallback().callback();
                isVideoLoading = false;
            }

            @Override
            public void onVideoClose(int flag) {
                //页面关闭
                KdTool.logi("===> video onVideoClose:"+flag);
                KdTool.setReady("video", false);
                // Every close or error path marks the video unavailable and schedules a delayed
                // reload, so a new ad can be ready for the next show.
                loadVideoWithSleep();
            }

            @Override
            public void onVideoCloseAfterComplete() {
                //视频完成后关闭，重新调用视频加载
                KdTool.logi("===> video onVideoCloseAfterComplete");
                KdTool.setReady("video", false);
                loadVideoWithSleep();
            }

            @Override
            public void onVideoError(String s) {
                //视频出错
                KdTool.loge("===> video onVideoError:"+s);
                KdTool.setReady("video", false);
                loadVideoWithSleep();
            }

            @Override
            public void onFrequency() {
                KdTool.logi("===> video onFrequency");
            }

            @Override
            public void onNetError(String s) {
                //网络错误
                KdTool.logi("===> video onNetError:"+s);
                KdTool.setReady("video", false);
                loadVideoWithSleep();
            }

            @Override
            public void onRequestLimit() {
                KdTool.logi("===> video onRequestLimit:");
                KdTool.setReady("video", false);
                loadVideoWithSleep();
            }
        });
        mRewardVideoAd.loadAd();
    }

    /**
     * Three cases. If nothing is loaded, a toast is shown and a reload is scheduled unless one is
     * already pending. If an ad is loaded and the object exists, it is shown on the UI thread. If
     * it is loaded without an object, it reloads at once. The timer is stored first so
     * onVideoCompletion can reach it.
     */
    public static final void showVideo(KdTimer kdTimer) {
        videoKdTimer = kdTimer;
        if (!isVideoLoad) {
            KdTool.toast("暂无广告.");
            if (!isVideoLoading) {
                loadVideoWithSleep();
            }
        } else if (mRewardVideoAd != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.showAd(mainActivity);
                }
            });
        } else {
            loadVideo();
        }
    }

    /**
     * Marks loading before the delay, so showVideo does not schedule another reload in the
     * meantime. The delay is 60 s, or 30 s when KdTool.getBlack() is non-zero.
     */
    public static final void loadVideoWithSleep() {
        isVideoLoad = false;
        isVideoLoading = true;

        int sleep = 60000;
        if (KdTool.getBlack() != 0) {
            sleep = 30000;
        }
        (new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                loadVideo();
                return false;
            }
        })).sendEmptyMessageDelayed(0, sleep);
    }

    /**
     * Loads immediately by recreating the ad through initVideo; isVideoLoading is left as it was.
     */
    public static final void loadVideo() {
        KdTool.logi("===> video loadVideo..");
        isVideoLoad = false;
        initVideo();
    }

    //-------------------原生部分-----------------------------------
    public static final void closeNativeAd() {
        // Removes the view from the activity's content frame, then drops the handler so any image
        // still downloading is ignored. When nothing is shown, only the fields are reset.
        if (adInsertView != null) {
            FrameLayout contentParent = mainActivity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            contentParent.removeView(adInsertView);
        }

        adInsertView = null;
        nativeHandler = null;
        KdTool.setReady("native", false);
    }

    public static final void initNativeAd() {
        // On the UI thread, any shown native ad is closed first, then a new ad object is created
        // and loaded.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeNativeAd();

                NativeAdParams.Builder builder = new NativeAdParams.Builder((String)KdTool.config.get("vivo_native_pos_id"));
                mNativeAd = new VivoNativeAd(mainActivity, builder.build(), new NativeAdListener() {
                    @Override
                    public void onADLoaded(List<NativeResponse> list) {
                        KdTool.logi("===> native onADLoaded");
                        if (list != null && list.size() > 0) {
                            // Only the first response is used, and an empty or null list counts as
                            // no ad.
                            mINativeAdData = list.get(0);
                            KdTool.setReady("native", true);
                        } else {
                            KdTool.setReady("native", false);
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        KdTool.logi("===> native onNoAD:"+adError.getErrorMsg());
                        mINativeAdData = null;
                        KdTool.setReady("native", false);
                    }

                    @Override
                    public void onClick(NativeResponse nativeResponse) {
                        KdTool.logi("===> native onClick:"+NativeAdView.button_AD.getWidth()+","+NativeAdView.button_AD.getHeight());

                        closeNativeAd();			//先关闭,否则点击持续触发
                        // nativeTimer is the timer of the most recent showNativeAd call.
                        nativeTimer.getDoneCallback().callback();

                        // Reloading after the click prepares the next ad for the following
                        // showNativeAd.
                        initNativeAd();
                    }
                });
                mNativeAd.loadAd();
            }
        });
    }

    /**
     * Without loaded data, this only starts a load and returns. The request is not remembered, so
     * a later call is needed to show the ad once it has arrived.
     */
    public static final void showNativeAd(final KdTimer kdTimer) {
        nativeTimer = kdTimer;
        if (mINativeAdData == null) {
            loadNativeAd();
            return;
        }

        KdTool.logi("===> showNativeAd,kid:"+Comm.nativeKid+" adType:"+mINativeAdData.getAdType());

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing first also replaces nativeHandler, so a download from an earlier show
                // cannot paint into this view.
                closeNativeAd();

                // adType 1 builds the image-only layout, and every other type builds the layout
                // with icon, title and description.
                if (mINativeAdData.getAdType() == 1) {
                    adInsertView = NativeAdView.createImgView(mainActivity);
                } else {
                    adInsertView = NativeAdView.createView(mainActivity);
                }
                nativeHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (this != nativeHandler) {    //广告已关闭或已换新
                            return;
                        }

                        // A failed download (what 0) or an image that could not be decoded (null
                        // obj) closes the ad instead of showing an empty one.
                        if (msg.what == 0 || msg.obj == null) {
                            closeNativeAd();
                            return ;
                        }
                        final Bitmap bitmap_img = (Bitmap)msg.obj;

                        if (mINativeAdData.getAdType() == 1) {
                            NativeAdView.mRelativeLayout.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap_img));
                            NativeAdView.img_poster.setVisibility(View.GONE);
                            if (logoBmp != null) {
                                NativeAdView.addLogo(logoBmp);
                            } else {
                                NativeAdView.addLogo(logoStr);
                            }
                        } else {

                            // For other types, a non-empty image list means the bitmap is the
                            // large image, used as background with the text hidden. Otherwise the
                            // bitmap is the icon, shown beside the title and description.
                            if ((mINativeAdData.getImgUrl() != null) && (mINativeAdData.getImgUrl().size() > 0)) {
                                NativeAdView.mRelativeLayout.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap_img));
                                NativeAdView.img_poster.setVisibility(View.GONE);
                                NativeAdView.img_icon.setVisibility(View.GONE);
                                NativeAdView.title.setVisibility(View.GONE);
                                NativeAdView.desc.setVisibility(View.GONE);
                            } else {
                                NativeAdView.img_icon.setImageBitmap(bitmap_img);
                                NativeAdView.img_icon.setVisibility(View.VISIBLE);
                                NativeAdView.title.setText(mINativeAdData.getTitle());
                                NativeAdView.desc.setText(mINativeAdData.getDesc());
                                NativeAdView.title.setVisibility(View.VISIBLE);
                                NativeAdView.desc.setVisibility(View.VISIBLE);
                                NativeAdView.img_poster.setVisibility(View.GONE);
                            }

                            if (logoBmp != null) {
                                NativeAdView.addLogo(logoBmp);
                            } else {
                                NativeAdView.addLogo(logoStr);
                            }
                        }

                        // The close button ends the timer's cycle and reloads, just as a click on
                        // the ad does, and registerView runs only after the image and logo are in
                        // place.
                        View.OnClickListener onCloseClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KdTool.logi("===> onCloseClick,");
                                closeNativeAd();
                                kdTimer.getDoneCallback().callback();

                                initNativeAd();		//这个比较特殊,点X换图,应该重新加载
                            }
                        };

                        NativeAdView.button_close.setClickable(true);
                        NativeAdView.button_close.setOnClickListener(onCloseClick);
                        mINativeAdData.registerView(adInsertView, NativeAdView.button_AD);
                    }
                };
                // The handler is captured in a local, so the download thread posts to the handler
                // of this show even if nativeHandler changes later; the identity check then
                // discards the message.
                final Handler handler = nativeHandler;
                // Network reads run off the UI thread, and results come back through the handler,
                // which was created on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<String> imgUrlList = mINativeAdData.getImgUrl();
                            String imgUrl ;
                            if (imgUrlList != null && imgUrlList.size()>0){
                                // The first image URL is preferred; with no images, the icon URL
                                // is downloaded instead.
                                imgUrl = imgUrlList.get(0);
                            } else {
                                imgUrl = mINativeAdData.getIconUrl();
                            }
                            Bitmap imgData;
                            try (InputStream in = new URL(imgUrl).openStream()) {
                                imgData = BitmapFactory.decodeStream(in);
                            }

                            // Ad mark order: image URL, then mark text, then ad tag, and the text
                            // variants append " 广告". logoBmp and logoStr are static and keep their
                            // values across ads.
                            if (!TextUtils.isEmpty(mINativeAdData.getAdMarkUrl())) {
                                try (InputStream in = new URL(mINativeAdData.getAdMarkUrl()).openStream()) {
                                    logoBmp = BitmapFactory.decodeStream(in);
                                }
                                KdTool.logi("====> getAdMarkUrl:"+mINativeAdData.getAdMarkUrl());
                            } else if (!TextUtils.isEmpty(mINativeAdData.getAdMarkText())) {
                                logoStr = mINativeAdData.getAdMarkText() + " 广告";
                                KdTool.logi("====> getAdMarkText:" + mINativeAdData.getAdMarkText());
                            }else {
                                logoStr = mINativeAdData.getAdTag() + " 广告";
                                KdTool.logi("====> getAdTag:" + mINativeAdData.getAdTag());
                            }
                            Message msg = Message.obtain();
                            msg.obj = imgData;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            KdTool.loge("===> native IO error");
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Clears the ready flag before starting the asynchronous load.
     */
    public static void loadNativeAd() {
        KdTool.setReady("native", false);

        initNativeAd();
    }
}
