/*
 * Checks that GameConfig.envName is "test" when the stored server-environment setting is not zero.
 */
package com.tencent.mtt.external.gameplayer.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.mtt.browser.setting.store.SettingStore;
import com.tencent.mtt.x86.MttApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GameConfig reads the setting once per sandbox, when the class loads: no other test touches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @Test
    public void envNameIsTestWhenServerEnvironmentIsNotZero() {
        Context context = RuntimeEnvironment.getApplication();
        MttApplication.sContext = context;
        // commit writes synchronously, and this runs before GameConfig is first touched, so the
        // class sees 1 when it loads. A value written after that load would not change envName.
        context.getSharedPreferences(SettingStore.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SettingStore.KEY_SERVER_ENVIRONMENT, 1).commit();
        assertEquals("test", GameConfig.envName);
    }
}
