/*
 * Holds game player settings as shared, mutable static strings; envName is chosen once from the
 * stored server environment setting.
 */
package com.tencent.mtt.external.gameplayer.config;

import com.tencent.mtt.browser.setting.store.SettingStore;
import com.tencent.mtt.x86.MttApplication;

public class GameConfig
{

    public GameConfig()
    {
    }

    public static String appName = "";
    public static String appVersion = "";
    public static String channel = "";
    public static String sessionToken = "";
    public static String platformId = "huyu_m-2001-android";
    public static String pfKeyName = "pfKey";
    public static String appId = "YOUR_APP_ID";
    /**
     * No initializer here because both branches of the static block below assign it.
     */
    public static String envName;
    public static String sourceType = "1";
    public static String userToken = "";
    public static String openId = "";

    /**
     * Runs once when the class is initialized, so a later change to the server environment setting
     * does not update envName.
     */
    static
    {
        // Server environment mode 0 selects the release environment, anything else the test one
        if(SettingStore.getInstance(MttApplication.sContext).getServerEnvironment() == 0)
            envName = "release";
        else
            envName = "test";
    }
}
