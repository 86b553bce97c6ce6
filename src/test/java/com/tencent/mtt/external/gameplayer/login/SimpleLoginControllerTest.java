/*
 * Tests SimpleLoginController, which logs in with an AccountInfo given when it is built.
 * startLogin saves the record and reports through the callback before it returns, a second
 * startLogin adds no result, and a later onLoginCancel adds RET_CANCEL as a second result.
 */
package com.tencent.mtt.external.gameplayer.login;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.storage.GameDatabase;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.x86.MttApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleLoginControllerTest {

    @Test
    public void startLoginSavesOnceAndCancelGivesCancel() {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        // Closes and reloads the shared store after sContext is set, so this test doesn't use a
        // connection left by an earlier test.
        GameDatabase.getInstance().close();
        GameDatabase.getInstance().load();
        final List<LoginResult> results = new ArrayList<LoginResult>();
        SimpleLoginController controller = new SimpleLoginController(MttApplication.sContext,
                new AccountInfo("carol", "token"));
        controller.setCallback(new SimpleLoginController.LoginCallback() {
            @Override
            public void onLoginFinished(LoginResult result) {
                results.add(result);
            }
        });
        LoginInfo info = new LoginInfo();
        info.gameId = "game2";
        controller.startLogin(info);
        // A second call with the same info; results still holds one entry afterwards, so this call
        // reports nothing.
        controller.startLogin(info);
        assertEquals(1, results.size());
        assertEquals(GameResultCode.RET_SUCCESS, results.get(0).code);
        // The success message must equal the record stored under carol's openid.
        assertEquals(results.get(0).msg, GameDatabase.getInstance().loadUser("carol"));

        // Results are read by index, so the cancel must arrive as the second result.
        controller.onLoginCancel();
        assertEquals(GameResultCode.RET_CANCEL, results.get(1).code);
    }
}
