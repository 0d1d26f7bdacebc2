/*
 * Enforces play-time and payment limits based on whether the player has registered their identity
 * and on the age stored for them. init loads the saved registration flag, age, today's play total,
 * the month's payment total and the first-launch time from SharedPreferences. It zeroes the daily
 * or monthly total when the saved day or month differs from the current one. The game then calls
 * canPlay, which adds elapsed time to the daily total before checking the session, curfew and
 * daily limits, and calls canPay before a payment, reporting the charged amount through
 * updateMonthPay afterward. All state is static and shared by every caller in the process; while
 * isOn is false, init leaves the preference store unset, so every read returns its default and
 * every save is skipped.
 */
package com.velritra.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.velritra.KdTool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Has only static members, so every caller in the process shares one set of counters and one
 * preference store.
 */
public class FangCM {    //防沉迷功能
    /**
     * Both constants are milliseconds: 24 × 3,600,000 = 86,400,000. oneHourTime caps an
     * unregistered player's session in canPlay.
     */
    public static final long oneDayTime = 86400000L;
    public static final long oneHourTime = 3600000L;
    /**
     * While false, init returns true at once without opening preferences, and canPlay and canPay
     * allow everything.
     */
    public static boolean isOn = false;    //防沉迷功能开关(包含实名和防沉迷)
    /**
     * 19 counts as adult in canPlay and canPay; init also falls back to 19 when no age has been
     * saved.
     */
    private static int age = 19;  //默认成年
    /**
     * Restored by init from the saved flag; canPlay and canPay both branch on it before looking at
     * age.
     */
    private static boolean isReg = false;

    public static long getFirstStartGameTime() {
        return firstStartGameTime;
    }

    /**
     * Takes the value only while the field is still zero. With isOn true, init always leaves it
     * nonzero (the saved first launch or now), so after init this call does nothing. The int
     * argument widens to long.
     */
    public static void setFirstStartGameTime(int time) {
        if(firstStartGameTime != 0){
            return;
        }
        firstStartGameTime = time;
    }

    public static long getThisStartTime() {
        return thisStartTime;
    }

    /**
     * Same zero-only rule as setFirstStartGameTime; init sets this field to the launch time, so
     * only a call made before init, or with isOn false, takes effect.
     */
    public static void setThisStartTime(int time) {
        if(thisStartTime != 0){
            return;
        }
        thisStartTime = time;
    }

    public static final String getTodayString(){
        // Uses the default time zone and builds a new formatter on each call; the yyyyMMdd result
        // matches the lawDays keys and the saved "today" value, and its first six characters form
        // the saved month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date());
    }

    public static boolean isRestDay(){  //节假日或周末
        String nowTime = getTodayString();
        KdTool.logi("====> FangCM isRestDay, nowTime:"+nowTime+",lawDayType:"+lawDays.get(nowTime));
        // A date not in the table, including every date outside 2020, is a rest day only on a
        // Saturday or Sunday.
        if(!lawDays.containsKey(nowTime)){
            int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
        }
        // The containsKey check above guarantees get returns a non-null Integer here, so the
        // unboxing cannot fail.
        int dayType = lawDays.get(nowTime);
        //0正常工作日, 1周末或调休, 2法定节假日
        if(dayType == 0){
            return false;
        }
        return true;
    }

    public static int getAge() {  //游戏内实名后保存的年龄
        return age;
    }

    public static void setAge(int in_age) {  //游戏内实名后保存的年龄
        // Writes through to preferences only once init has opened them; a value set before init is
        // overwritten when init reloads the saved age (default 19).
        age = in_age;
        setSpInt("age", age);
    }

    public static boolean isIsReg() {  //判断玩家是否完成了游戏内实名认证
        return isReg;
    }

    public static void setIsReg(boolean is_reg) {  //判断玩家是否完成了游戏内实名认证
        // Same rule as setAge: persisted only after init opened preferences, otherwise replaced by
        // the flag init reads back (default false).
        isReg = is_reg;
        setSpBoolean("isReg", isReg);
    }

    private static long firstStartGameTime = 0;    //首次玩游戏时间, 必须每次启动后尝试自己去读取本地Sp来保存真实首次玩游戏时间; 如果本地还是没有值(0)再设置为传进来的(信任游戏)
    private static long thisStartTime = 0;    //本次启动时间
    private static long lastPlayTimeUpdate = 0;    //上次累计时长的时间
    /**
     * Zeroed only by init when the saved day differs from today; within one running process,
     * updatePlayTime keeps adding to it across midnight.
     */
    private static long toDayPlayTime = 0;    //今日玩游戏总毫秒时长
    /**
     * In the same units as the fee passed to canPay and updateMonthPay; cleared by init when the
     * saved month differs from the current one.
     */
    private static int monthPay = 0;  //月度累计充值

    /**
     * Stays null until init runs with isOn true; until then every getSp helper returns its default
     * and every setSp helper does nothing.
     */
    private static SharedPreferences sp;
    private static final String spTag = "velritra_fangcm";

    //初始化, 必须首先调用!
    public static boolean init(Activity ctx){
        // Returns without loading anything, so sp stays null and no value is read or saved unless
        // init is called again with the switch on.
        if(!isOn){
            return true;
        }

        sp = ctx.getSharedPreferences(spTag, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Both start at launch time: thisStartTime measures the current session for unregistered
        // players, and lastPlayTimeUpdate marks the start of the next span added to the daily
        // total.
        thisStartTime = now;
        lastPlayTimeUpdate = now;
        isReg = getSpBoolean("isReg", false);
        age = getSpInt("age", 19);
        monthPay = getSpInt("monthPay", 0);
        toDayPlayTime = getSpLong("toDayPlayTime", 0);
        String today = getSpString("today", null);
        String month = getSpString("month", null);
        // A missing or older stored day zeroes the counter, then updatePlayTime adds the time
        // since the last update (near zero, as it was just set) and stamps today's date, so the next
        // launch on the same day keeps the total.
        if(today == null || !today.equals(getTodayString())){
            //不是当天的就清零
            toDayPlayTime = 0;
            updatePlayTime();
        }
        // Compares the year-and-month part of the dates; updateMonthPay(0) adds nothing but stamps
        // the current month, so the reset is not repeated on the next launch this month.
        if(month == null || !month.equals(getTodayString().substring(0, 6))){
            monthPay = 0;
            updateMonthPay(monthPay);
        }

        // A saved value is kept; otherwise now is stored, so every later launch measures the
        // 15-day window in canPlay from this first one.
        firstStartGameTime = getSpLong("firstStartGameTime", 0);
        if(firstStartGameTime == 0){
            setSpLong("firstStartGameTime", now);
            firstStartGameTime = now;
        }
        KdTool.logi("====> FangCM init, isReg:"+isReg+",age:"+age+",toDayPlayTime:"+toDayPlayTime+",monthPay:"+monthPay+",firstStartGameTime:"+firstStartGameTime);

        // The result is discarded; the call only writes the day-type log line.
        isRestDay();

        // Returns the restored registration flag, which is false on a fresh install.
        return isReg;
    }

    /**
     * Each reader falls back to the given default while sp is null, which is the case before init
     * or when init ran with isOn false.
     */
    private static long getSpLong(String key, long defV){
        if(sp == null){
            return defV;
        }
        return sp.getLong(key, defV);
    }

    private static int getSpInt(String key, int defV){
        if(sp == null){
            return defV;
        }
        return sp.getInt(key, defV);
    }

    private static String getSpString(String key, String defV){
        if(sp == null){
            return defV;
        }
        return sp.getString(key, defV);
    }

    private static boolean getSpBoolean(String key, boolean defV){
        if(sp == null){
            return defV;
        }
        return sp.getBoolean(key, defV);
    }

    /**
     * Each writer opens its own editor and uses commit(), which writes synchronously on the
     * calling thread.
     */
    private static void setSpLong(String key, long v){
        if(sp == null){
            return;
        }
        sp.edit().putLong(key, v).commit();
    }

    private static void setSpInt(String key, int v){
        if(sp == null){
            return;
        }
        sp.edit().putInt(key, v).commit();
    }

    private static void setSpBoolean(String key, boolean v){
        if(sp == null){
            return;
        }
        sp.edit().putBoolean(key, v).commit();
    }

    private static void setSpString(String key, String v){
        if(sp == null){
            return;
        }
        sp.edit().putString(key, v).commit();
    }

    public static int currentHour(){   //返回当前的小时数
        // HOUR_OF_DAY is 0 to 23 in the device's default time zone, which the curfew in canPlay
        // compares against.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    //累计今日游戏时长并保存
    public static void updatePlayTime(){
        long now = System.currentTimeMillis();
        // Adds only the time since the last update, so each span is counted once; thisStartTime
        // stays the launch time for the one-hour session rule.
        toDayPlayTime += now - lastPlayTimeUpdate;
        lastPlayTimeUpdate = now;
        // Saves the total together with today's date, so the next init can tell whether the stored
        // total belongs to the current day.
        setSpLong("toDayPlayTime", toDayPlayTime);
        setSpString("today", getTodayString());
    }

    public static void updateMonthPay(int fee){
        // canPay only checks a fee and never adds it, so the caller must report each completed
        // payment here for the monthly caps to take effect; init calls this with 0 only to stamp
        // the month.
        monthPay += fee;
        setSpInt("monthPay", monthPay);
        setSpString("month", getTodayString().substring(0, 6));
    }

    public static boolean canPlay(){   //防沉迷
        KdTool.logi("====> 实名 canPlay");
        if(!isOn){
            return true;
        }
        // Runs before any branch, so the daily total stays current for adults and unregistered
        // players too.
        updatePlayTime();
        long now = System.currentTimeMillis();
        if(!isReg){
            //未实名: 首次启动15天内, 每次限1h
            if(now - firstStartGameTime > 1_296_000_000L){  //1h=3600_000, 15*24*3600_000
                return false;
            }
            // thisStartTime is set by init on each launch, so the one-hour limit counts from the
            // current launch.
            if(now - thisStartTime > oneHourTime){
                return false;
            }
            return true;
        }
        if(age >= 18){   //大于等于18岁
            return true;
        }
        int curHour = currentHour();
        // Minors may play only from 8:00 to 21:59; 22:00 to 8:00 is the curfew.
        if(curHour >= 22 || curHour < 8){
            return false;
        }
        // Follows the earlier update so closely that it adds only the few milliseconds between the
        // two calls.
        updatePlayTime();
        // Both limits use strict greater-than: on a working day a total of 5,400,000 ms still
        // passes, while 5,400,001 fails.
        if(isRestDay()){
            if(toDayPlayTime > 10800_000){  //3x3600_000, 3h
                return false;
            }
        }else{
            if(toDayPlayTime > 5400_000){  //1.5x3600_000, 1.5h
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a single payment without recording it; while the switch is on, an unregistered player
     * is always refused.
     */
    public static boolean canPay(int fee){  //防沉迷
        KdTool.logi("====> 防沉迷 canPay");
        if(!isOn){
            return true;
        }
        if(!isReg){
            return false;
        }
        if(age >= 18){   //大于等于18岁
            return true;
        }
        // Under 8 cannot pay; 8 to 15 may pay at most 5000 per payment and 20000 per month, 16 and
        // 17 at most 10000 and 40000, in the same units as fee and monthPay.
        if(age < 8){
            return false;
        }
        // Example: age 12 with monthPay 18000 and fee 3000 gives 21000 > 20000, so the payment is
        // refused even though 3000 is under the per-payment limit of 5000.
        if(age < 16){
            if(fee > 5000){
                return false;
            }
            if(monthPay + fee > 20000){
                return false;
            }
        }else if(age < 18){
            if(fee > 10000){
                return false;
            }
            if(monthPay + fee > 40000){
                return false;
            }
        }
        return true;
    }

    public static void exitWithAlert(Activity ctx){
        // The message says the player has not completed real-name verification and cannot
        // continue. The only button finishes the activity and then ends the whole process with
        // System.exit(0). The listener captures ctx, so the parameter must stay effectively final.
        new AlertDialog.Builder(ctx).setMessage("对不起，您未实名认证，无法继续游戏。")
            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ctx.finish();
                    System.exit(0);
                }
            }).show();
    }

    //下面做个法定节日时间表, 先只做2020年的
    private static final HashMap<String, Integer> lawDays = new HashMap<String, Integer>(){{

        // Keys use the yyyyMMdd form from getTodayString, and values are the 0/1/2 types read by
        // isRestDay. An entry overrides the weekday rule, so a 0 on a Saturday makes it a working
        // day, while a 1 or 2 on a weekday makes it a rest day. Double-brace initialization
        // creates an anonymous HashMap subclass that is filled once when the class loads.
        put("20200101", 2);
        put("20200102", 0);
        put("20200103", 0);
        put("20200104", 1);
        put("20200105", 1);
        put("20200106", 0);
        put("20200107", 0);
        put("20200108", 0);
        put("20200109", 0);
        put("20200110", 0);
        put("20200111", 1);
        put("20200112", 1);
        put("20200113", 0);
        put("20200114", 0);
        put("20200115", 0);
        put("20200116", 0);
        put("20200117", 0);
        put("20200118", 1);
        put("20200119", 0);
        put("20200120", 0);
        put("20200121", 0);
        put("20200122", 0);
        put("20200123", 0);
        put("20200124", 2);
        put("20200125", 2);
        put("20200126", 2);
        put("20200127", 2);
        put("20200128", 2);
        put("20200129", 2);
        put("20200130", 2);
        put("20200131", 0);
        put("20200201", 0);

        put("20200202", 1); //week
        put("20200203", 0);
        put("20200204", 0);
        put("20200205", 0);
        put("20200206", 0);
        put("20200207", 0);
        put("20200208", 1);
        put("20200209", 1);
        put("20200210", 0);
        put("20200211", 0);
        put("20200212", 0);
        put("20200213", 0);
        put("20200214", 0);
        put("20200215", 1);
        put("20200216", 1);
        put("20200217", 0);
        put("20200218", 0);
        put("20200219", 0);
        put("20200220", 0);
        put("20200221", 0);
        put("20200222", 1);
        put("20200223", 1);
        put("20200224", 0);
        put("20200225", 0);
        put("20200226", 0);
        put("20200227", 0);
        put("20200228", 0);
        put("20200229", 1);
        put("20200301", 1);
        put("20200302", 0);
        put("20200303", 0);
        put("20200304", 0);
        put("20200305", 0);
        put("20200306", 0);
        put("20200307", 1);
        put("20200308", 1);
        put("20200309", 0);
        put("20200310", 0);
        put("20200311", 0);
        put("20200312", 0);
        put("20200313", 0);
        put("20200314", 1);
        put("20200315", 1);
        put("20200316", 0);
        put("20200317", 0);
        put("20200318", 0);
        put("20200319", 0);
        put("20200320", 0);
        put("20200321", 1);
        put("20200322", 1);
        put("20200323", 0);
        put("20200324", 0);
        put("20200325", 0);
        put("20200326", 0);
        put("20200327", 0);
        put("20200328", 1);
        put("20200329", 1);
        put("20200330", 0);
        put("20200331", 0);
        put("20200401", 0);
        put("20200402", 0);
        put("20200403", 0);
        put("20200404", 2);
        put("20200405", 2);
        put("20200406", 2);
        put("20200407", 0);
        put("20200408", 0);
        put("20200409", 0);
        put("20200410", 0);
        put("20200411", 1);
        put("20200412", 1);
        put("20200413", 0);
        put("20200414", 0);
        put("20200415", 0);
        put("20200416", 0);
        put("20200417", 0);

        put("20200418", 1); //week
        put("20200419", 1);
        put("20200420", 0);
        put("20200421", 0);
        put("20200422", 0);
        put("20200423", 0);
        put("20200424", 0);
        put("20200425", 1);
        put("20200426", 0);
        put("20200427", 0);
        put("20200428", 0);
        put("20200429", 0);
        put("20200430", 0);
        put("20200501", 2);
        put("20200502", 2);
        put("20200503", 2);
        put("20200504", 2);
        put("20200505", 2);
        put("20200506", 0);
        put("20200507", 0);
        put("20200508", 0);
        put("20200509", 0);
        put("20200510", 1);
        put("20200511", 0);
        put("20200512", 0);
        put("20200513", 0);
        put("20200514", 0);
        put("20200515", 0);

        put("20200516", 1); //week
        put("20200517", 1);
        put("20200518", 0);
        put("20200519", 0);
        put("20200520", 0);
        put("20200521", 0);
        put("20200522", 0);
        put("20200523", 1);
        put("20200524", 1);
        put("20200525", 0);
        put("20200526", 0);
        put("20200527", 0);
        put("20200528", 0);
        put("20200529", 0);
        put("20200530", 1);
        put("20200531", 1);
        put("20200601", 0);
        put("20200602", 0);
        put("20200603", 0);
        put("20200604", 0);
        put("20200605", 0);
        put("20200606", 1);
        put("20200607", 1);
        put("20200608", 0);
        put("20200609", 0);
        put("20200610", 0);
        put("20200611", 0);
        put("20200612", 0);
        put("20200613", 1);
        put("20200614", 1);
        put("20200615", 0);
        put("20200616", 0);
        put("20200617", 0);
        put("20200618", 0);
        put("20200619", 0);
        put("20200620", 1);
        put("20200621", 1);
        put("20200622", 0);
        put("20200623", 0);
        put("20200624", 0);
        put("20200625", 2);
        put("20200626", 2);
        put("20200627", 2);
        put("20200628", 0);
        put("20200629", 0);
        put("20200630", 0);
        put("20200701", 0);
        put("20200702", 0);
        put("20200703", 0);

        put("20200704", 1); //week
        put("20200705", 1);
        put("20200706", 0);
        put("20200707", 0);
        put("20200708", 0);
        put("20200709", 0);
        put("20200710", 0);
        put("20200711", 1);
        put("20200712", 1);
        put("20200713", 0);
        put("20200714", 0);
        put("20200715", 0);
        put("20200716", 0);
        put("20200717", 0);
        put("20200718", 1);
        put("20200719", 1);
        put("20200720", 0);
        put("20200721", 0);
        put("20200722", 0);
        put("20200723", 0);
        put("20200724", 0);
        put("20200725", 1);
        put("20200726", 1);
        put("20200727", 0);
        put("20200728", 0);
        put("20200729", 0);

        put("20200730", 0);
        put("20200731", 0);
        put("20200801", 1);
        put("20200802", 1);
        put("20200803", 0);
        put("20200804", 0);
        put("20200805", 0);
        put("20200806", 0);
        put("20200807", 0);
        put("20200808", 1);
        put("20200809", 1);
        put("20200810", 0);
        put("20200811", 0);
        put("20200812", 0);
        put("20200813", 0);
        put("20200814", 0);
        put("20200815", 1);
        put("20200816", 1);
        put("20200817", 0);
        put("20200818", 0);
        put("20200819", 0);
        put("20200820", 0);
        put("20200821", 0);
        put("20200822", 1);
        put("20200823", 1);
        put("20200824", 0);
        put("20200825", 0);
        put("20200826", 0);
        put("20200827", 0);
        put("20200828", 0);
        put("20200829", 1);
        put("20200830", 1);
        put("20200831", 0);
        put("20200901", 0);
        put("20200902", 0);
        put("20200903", 0);
        put("20200904", 0);
        put("20200905", 1);

        put("20200906", 1); //week
        put("20200907", 0);
        put("20200908", 0);
        put("20200909", 0);
        put("20200910", 0);
        put("20200911", 0);
        put("20200912", 1);
        put("20200913", 1);
        put("20200914", 0);
        put("20200915", 0);
        put("20200916", 0);
        put("20200917", 0);
        put("20200918", 0);
        put("20200919", 1);
        put("20200920", 1);
        put("20200921", 0);
        put("20200922", 0);
        put("20200923", 0);
        put("20200924", 0);
        put("20200925", 0);
        put("20200926", 1);
        put("20200927", 0);
        put("20200928", 0);
        put("20200929", 0);
        put("20200930", 0);
        put("20201001", 2);
        put("20201002", 2);
        put("20201003", 2);
        put("20201004", 2);
        put("20201005", 2);
        put("20201006", 2);
        put("20201007", 2);
        put("20201008", 2);
        put("20201009", 0);
        put("20201010", 0);

        // Entries marked like this one are weekend days that still carry type 1; a 0 in the same
        // position would turn them into working days.
        put("20201011", 1); //week
        put("20201012", 0);
        put("20201013", 0);
        put("20201014", 0);
        put("20201015", 0);
        put("20201016", 0);
        put("20201017", 1);
        put("20201018", 1);
        put("20201019", 0);
        put("20201020", 0);
        put("20201021", 0);
        put("20201022", 0);
        put("20201023", 0);
        put("20201024", 1);
        put("20201025", 1);
        put("20201026", 0);
        put("20201027", 0);
        put("20201028", 0);
        put("20201029", 0);
        put("20201030", 0);
        put("20201031", 1);
        put("20201101", 1);
        put("20201102", 0);
        put("20201103", 0);
        put("20201104", 0);
        put("20201105", 0);
        put("20201106", 0);
        put("20201107", 1);
        put("20201108", 1);
        put("20201109", 0);
        put("20201110", 0);
        put("20201111", 0);
        put("20201112", 0);
        put("20201113", 0);
        put("20201114", 1);
        put("20201115", 1);
        put("20201116", 0);
        put("20201117", 0);
        put("20201118", 0);
        put("20201119", 0);
        put("20201120", 0);
        put("20201121", 1);
        put("20201122", 1);
        put("20201123", 0);
        put("20201124", 0);
        put("20201125", 0);
        put("20201126", 0);
        put("20201127", 0);
        put("20201128", 1);
        put("20201129", 1);
        put("20201130", 0);
        put("20201201", 0);
        put("20201202", 0);
        put("20201203", 0);
        put("20201204", 0);
        put("20201205", 1);
        put("20201206", 1);
        put("20201207", 0);
        put("20201208", 0);
        put("20201209", 0);
        put("20201210", 0);
        put("20201211", 0);
        put("20201212", 1);
        put("20201213", 1);
        put("20201214", 0);
        put("20201215", 0);
        put("20201216", 0);
        put("20201217", 0);
        put("20201218", 0);
        put("20201219", 1);
        put("20201220", 1);
        put("20201221", 0);
        put("20201222", 0);
        put("20201223", 0);
        put("20201224", 0);
        put("20201225", 0);
        put("20201226", 1);
        put("20201227", 1);
        put("20201228", 0);
        put("20201229", 0);
        put("20201230", 0);
        // The last key in the table. No shown method writes to the map after loading, so covering
        // another year means adding its days here in the same key form.
        put("20201231", 0);
    }};
}
