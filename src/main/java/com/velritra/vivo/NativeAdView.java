/*
 * Builds native-ad overlays in code and exposes their widgets through static fields, which other
 * code fills with ad content and wires to clicks. Card size, icon size, margins and alignment are
 * read from KdTool.config once, when the class loads, as dp values that dpToPx turns into pixels.
 * createView builds an icon, title and description card placed by nativeAlign; createImgView
 * builds a centred poster-only card. Both record the activity and the grey ad layout in mActivity
 * and mRelativeLayout, which addLogo needs, so addLogo must follow one of them. Each call adds a
 * new overlay, and the static fields then refer to the newest one.
 */
package com.velritra.vivo;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.R;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritra.KdTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NativeAdView {
    public static TextView title;
    public static TextView desc;
    public static ImageView img_icon;
    public static ImageView img_poster;
    public static Button button_close;
    public static Button button_AD;
    public static NativeRoot root;

    /**
     * Read during class initialisation, so KdTool.config has to be loaded before this class is
     * first used. A value that is not an integer string makes initialisation fail with a
     * NumberFormatException. Defaults are a 400×60 dp card and a 50×50 dp icon.
     */
    public static int nativeAdWidth        = KdTool.config.containsKey("native_ad_width")?Integer.parseInt(KdTool.config.get("native_ad_width").toString()):400;
    public static int nativeAdHeight       = KdTool.config.containsKey("native_ad_height")?Integer.parseInt(KdTool.config.get("native_ad_height").toString()):60;
    public static int nativeAdIconWidth    = KdTool.config.containsKey("native_ad_icon_width")?Integer.parseInt(KdTool.config.get("native_ad_icon_width").toString()):50;
    public static int nativeAdIconHeight   = KdTool.config.containsKey("native_ad_icon_height")?Integer.parseInt(KdTool.config.get("native_ad_icon_height").toString()):50;
    /**
     * Left, top, right and bottom margins in dp, in the order passed to setMargins.
     */
    public static int[] nativeAdMargins    = {0,0,0,0};
    /**
     * Passed to addRule as a RelativeLayout verb.
     */
    public static int nativeAlign          = KdTool.config.containsKey("native_ad_align")?Integer.parseInt(KdTool.config.get("native_ad_align").toString()):RelativeLayout.CENTER_IN_PARENT;
    static {
        if (KdTool.config.containsKey("native_ad_margins")) {
            HashMap<String,Object> margins = (HashMap<String,Object>)KdTool.config.get("native_ad_margins");
            for (int i = 0; i < nativeAdMargins.length; i++) {
                if (margins.get(String.valueOf(i))!=null) {
                    nativeAdMargins[i] = Integer.parseInt(margins.get(String.valueOf(i)).toString());
                }
            }
        }
    }
    /**
     * The grey ad layout of the most recent createView or createImgView call; addLogo adds to it.
     */
    public static RelativeLayout mRelativeLayout;
    private static Activity mActivity;

    /**
     * Rounds dp times density to the nearest pixel: 400 dp at density 2.75 gives 1100 px, and 30
     * dp at 1.5 gives 45 px.
     */
    public static int dpToPx(int dp, DisplayMetrics dm){
        return Math.round(dp * dm.density);
    }

    /**
     * Places the bitmap at the bottom right of mRelativeLayout, drawn above its earlier children.
     * mActivity and mRelativeLayout stay null until createView or createImgView has run.
     */
    public static void addLogo(Bitmap bmp) {
        ImageView img_logo = new ImageView(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img_logo.setLayoutParams(params);
        img_logo.setImageBitmap(bmp);
        mRelativeLayout.addView(img_logo);
    }

    /**
     * Uses the same bottom-right placement as the bitmap version, with white text on light grey.
     */
    public static void addLogo(String txt) {
        TextView txt_logo = new TextView(mActivity);
        txt_logo.setText(txt);
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txt_logo.setLayoutParams(txtParams);

        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // setTextSize reads its argument as sp, so the size is 4 × density sp, for example 12 sp
        // at density 3.
        txt_logo.setTextSize(dpToPx(4, dm));
        txt_logo.setTextColor(Color.WHITE);
        txt_logo.setBackgroundColor(Color.LTGRAY);
        mRelativeLayout.addView(txt_logo);
    }

    /**
     * Nests root, then alignLayout, then parentLayout (the card). Inside the card a transparent
     * button_AD lies under adLayout, which holds the poster, icon, title, description and close
     * button. The finished root is added last to the content frame, so it draws over the existing
     * content, and it is also kept in the static root field.
     */
    public static NativeRoot createView(Activity activity) {

        mActivity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        // This assumes the content frame is a FrameLayout.
        final FrameLayout contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        root = new NativeRoot(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout parentLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth, dm),dpToPx(nativeAdHeight, dm));
        parentParams.addRule(nativeAlign);
        parentParams.setMargins(dpToPx(nativeAdMargins[0], dm), dpToPx(nativeAdMargins[1], dm), dpToPx(nativeAdMargins[2], dm), dpToPx(nativeAdMargins[3], dm));
        parentLayout.setLayoutParams(parentParams);
        // root is a LinearLayout, which would drop the RelativeLayout rule, so the ad sits in a
        // full-size RelativeLayout where nativeAlign applies.
        RelativeLayout alignLayout = new RelativeLayout(activity);
        alignLayout.addView(parentLayout);
        root.addView(alignLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        button_AD = new Button(activity);
        // button_AD is 30 dp narrower than the card and left-aligned, leaving the right-hand 30 dp
        // strip where the 30×30 dp close button sits. At the default 400 dp width it spans 0–370
        // dp.
        RelativeLayout.LayoutParams btAdParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth - 30, dm), dpToPx(nativeAdHeight, dm));
        button_AD.setLayoutParams(btAdParams);
        button_AD.setBackgroundColor(Color.TRANSPARENT);
        parentLayout.addView(button_AD);

        // Added after button_AD at the card's full size, so it is drawn over the button.
        RelativeLayout adLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth, dm), dpToPx(nativeAdHeight, dm));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayout.setLayoutParams(adParams);
        adLayout.setBackgroundColor(Color.parseColor("#fff5f5f5"));
        parentLayout.addView(adLayout);

        img_poster = new ImageView(activity);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        img_poster.setLayoutParams(imgParams);
        img_poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adLayout.addView(img_poster);

        img_icon = new ImageView(activity);
        RelativeLayout.LayoutParams imgIconParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdIconWidth, dm),dpToPx(nativeAdIconHeight, dm));
        imgIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        img_icon.setPadding(dpToPx(10, dm), 0, 0, 0);
        // The id lets titleLayout be placed RIGHT_OF the icon. The 10 dp left padding sits inside
        // the icon's own box and shrinks the image area.
        img_icon.setId(R.id.icon);
        img_icon.setLayoutParams(imgIconParams);
        adLayout.addView(img_icon);

        LinearLayout titleLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams titleButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleButtonParams.addRule(RelativeLayout.RIGHT_OF,R.id.icon); // 在logo的右边
        titleButtonParams.setMargins(dpToPx(10, dm), 0, 0, 0);
        titleLayout.setLayoutParams(titleButtonParams);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.addView(titleLayout);

        title = new TextView(activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.LEFT;
        title.setText("");
        title.setLayoutParams(titleParams);
        title.setMaxLines(1);
        // As in addLogo, a dp value is converted to px and then read as sp: 8 gives 24 sp at
        // density 3.
        title.setTextSize(dpToPx(8, dm));
        title.setTextColor(Color.BLACK);
        titleLayout.addView(title);

        desc = new TextView(activity);
        desc.setText("");
        // desc shares the same LayoutParams object as title, so a change to titleParams affects
        // both.
        desc.setLayoutParams(titleParams);
        desc.setTextSize(dpToPx(6, dm));
        desc.setTextColor(Color.parseColor("#ff333333"));
        titleLayout.addView(desc);

        mRelativeLayout = adLayout;
        button_close = new Button(activity);
        RelativeLayout.LayoutParams ccButtonParams = new RelativeLayout.LayoutParams(dpToPx(30, dm), dpToPx(30, dm));
        ccButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ccButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button_close.setLayoutParams(ccButtonParams);
        Bitmap bmp = getImageFromAssetsFile("close_24x24.png",activity);
        Drawable ccDrawable = new BitmapDrawable(activity.getResources(), bmp);
        button_close.setBackground(ccDrawable);
        adLayout.addView(button_close);
        contentParent.addView(root);
        return root;
    }

    /**
     * Poster-only variant: no icon, title or description is created, so those static fields keep
     * whatever an earlier createView left, or null. The card is always centred, and nativeAlign is
     * not used.
     */
    public static NativeRoot createImgView(Activity activity) {
        mActivity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        final FrameLayout contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        root = new NativeRoot(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout parentLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth, dm),dpToPx(nativeAdHeight, dm));
        // parentLayout goes straight into the LinearLayout root, where this RelativeLayout rule
        // has no effect; the centring comes from root's Gravity.CENTER.
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentParams.setMargins(dpToPx(nativeAdMargins[0], dm), dpToPx(nativeAdMargins[1], dm), dpToPx(nativeAdMargins[2], dm), dpToPx(nativeAdMargins[3], dm));
        parentLayout.setLayoutParams(parentParams);
        root.addView(parentLayout);

        button_AD = new Button(activity);
        RelativeLayout.LayoutParams btAdParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth - 30, dm), dpToPx(nativeAdHeight, dm));
        button_AD.setLayoutParams(btAdParams);
        button_AD.setBackgroundColor(Color.TRANSPARENT);
        parentLayout.addView(button_AD);

        RelativeLayout adLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(dpToPx(nativeAdWidth, dm), dpToPx(nativeAdHeight, dm));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLayout.setLayoutParams(adParams);
        adLayout.setBackgroundColor(Color.parseColor("#fff5f5f5"));
        parentLayout.addView(adLayout);

        img_poster = new ImageView(activity);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        img_poster.setLayoutParams(imgParams);
        // FIT_XY stretches the poster to the card's exact size, without the cropping used by
        // createView.
        img_poster.setScaleType(ImageView.ScaleType.FIT_XY);
        adLayout.addView(img_poster);
        mRelativeLayout = adLayout;

        button_close = new Button(activity);
        RelativeLayout.LayoutParams ccButtonParams = new RelativeLayout.LayoutParams(dpToPx(30, dm), dpToPx(30, dm));
        ccButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ccButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button_close.setLayoutParams(ccButtonParams);
        Bitmap bmp = getImageFromAssetsFile("close_24x24.png",activity);
        Drawable ccDrawable = new BitmapDrawable(activity.getResources(), bmp);
        button_close.setBackground(ccDrawable);
        button_close.setClickable(true);
        adLayout.addView(button_close);
        contentParent.addView(root);
        return root;
    }

    /**
     * Opens the asset by path and decodes it. Returns null when opening fails, in which case the
     * IOException is printed, or when the data cannot be decoded.
     */
    public static Bitmap getImageFromAssetsFile(String fileName, Activity activity)
    {
        Bitmap image = null;
        AssetManager am = activity.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }
}
