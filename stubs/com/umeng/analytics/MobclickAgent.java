// Stand-in for Umeng's MobclickAgent (not on Maven Central): only its page collection modes.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }
}
