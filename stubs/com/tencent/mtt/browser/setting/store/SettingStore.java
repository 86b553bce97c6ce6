// Stand-in for the host browser's settings store: the server environment mode, kept in the
// context's SharedPreferences, 0 when unset.
package com.tencent.mtt.browser.setting.store;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {
    public static final String PREFERENCES_NAME = "settings";
    public static final String KEY_SERVER_ENVIRONMENT = "server_environment";

    private final SharedPreferences preferences;

    private SettingStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SettingStore getInstance(Context context) {
        return new SettingStore(context);
    }

    public int getServerEnvironment() {
        return preferences.getInt(KEY_SERVER_ENVIRONMENT, 0);
    }
}
