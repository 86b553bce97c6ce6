/*
 * Tests LoginController against a new Activity for each login. Each test starts a login in a given
 * mode and platform, drives it by direct calls or through the dialog, and reads the LoginResult
 * the Activity finishes with. The checks are: success saves the record and signs the account in; a
 * cancel gives RET_CANCEL in both modes; other failures finish only in mode 0; mode 1 ignores the
 * first back key; and a "wx" login is logged out by a pause followed by a resume.
 */
package com.tencent.mtt.external.gameplayer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.AccountManager;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.stat.StatReporter;
import com.tencent.mtt.external.gameplayer.storage.GameDatabase;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.x86.MttApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    /**
     * Reassigned by every start call, so result and assertStillOpen always look at the latest
     * login's Activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        // The singleton outlives a single test, so it is closed and loaded again once sContext
        // holds this test's application.
        GameDatabase.getInstance().close();
        GameDatabase.getInstance().load();
    }

    /** Starts a login in a new Activity, as the host does. */
    private LoginController start(int mode, String platform) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // mode goes straight to the controller. The tests use 0, which finishes on any failure,
        // and 1, which stays open on failures other than a cancel.
        LoginController controller = new LoginController(activity, mode);
        LoginInfo info = new LoginInfo();
        info.platform = platform;
        info.gameId = "game1";
        controller.startLogin(info);
        return controller;
    }

    /** Waits for the save thread and the main looper until the Activity finishes. */
    private LoginResult result() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. The sleep lets the save thread run, and idle runs
        // its posts to the main looper.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // The result code is RESULT_OK for every outcome, cancel and failure included; the outcome
        // lives in the LoginResult under the "object" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (LoginResult) shadowOf(activity).getResultIntent().getSerializableExtra("object");
    }

    private void assertStillOpen() {
        // Runs pending main-looper work first, so a finish that was posted but had not yet run
        // still makes the check fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    private void pressBack() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sends only a back key-up, with no key-down before it, straight to the newest dialog's
        // onKeyUp.
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void clickLogin() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Clicks the first view inside the newest dialog's content frame, which is the view the
        // dialog was given as its content.
        content.getChildAt(0).performClick();
    }

    @Test
    public void passwordLoginFinishesWithSavedLoginData() throws Exception {
        start(0, "qq").loginWithPassword("alice", "secret");
        LoginResult result = result();
        assertEquals(GameResultCode.RET_SUCCESS, result.code);
        assertEquals(result.msg, GameDatabase.getInstance().loadUser("alice"));
        assertTrue(result.msg.contains("game1"));
        assertEquals("alice", AccountManager.getInstance().getAccount().openid);
        // Stat lines are read by index: the second GameStat line logged by this login must carry
        // mode=1.
        assertTrue(ShadowLog.getLogsForTag(StatReporter.TAG).get(1).msg.contains("mode=1"));
    }

    @Test
    public void cancelCodeAndCancelGiveCancel() throws Exception {
        // The code -7643123 ends the login as a cancel in both modes, unlike the other failure
        // below. Each start call makes a new Activity for the following result call.
        start(0, "qq").onLoginFailed("", -7643123, null);
        assertEquals(GameResultCode.RET_CANCEL, result().code);
        start(1, "qq").onLoginFailed("", -7643123, null);
        assertEquals(GameResultCode.RET_CANCEL, result().code);
        start(0, "qq").onLoginCancel();
        assertEquals(GameResultCode.RET_CANCEL, result().code);
    }

    @Test
    public void otherFailureFinishesInMode0AndLeavesMode1Open() throws Exception {
        // An empty password makes AccountLoginController report ERROR_EMPTY_CREDENTIALS, which
        // finishes as RET_FAILED in mode 0.
        start(0, "qq").loginWithPassword("alice", "");
        assertEquals(GameResultCode.RET_FAILED, result().code);
        // The same kind of failure, here an empty account, leaves the Activity open in mode 1.
        start(1, "qq").loginWithPassword("", "secret");
        assertStillOpen();
    }

    @Test
    public void mode1SwallowsOneBackKeyCancel() throws Exception {
        LoginController controller = start(1, "qq");
        // In mode 1 the first back key does not finish the login; the onLoginCancel after it still
        // does.
        pressBack();
        assertStillOpen();
        controller.onLoginCancel();
        assertEquals(GameResultCode.RET_CANCEL, result().code);
        start(0, "qq");
        // In mode 0 the same back key finishes the login at once with RET_CANCEL.
        pressBack();
        assertEquals(GameResultCode.RET_CANCEL, result().code);
    }

    @Test
    public void fastLoginExceptionGivesFailed() throws Exception {
        start(0, "qq");
        // The click is expected to reach fast login, whose exception finishes the login as
        // RET_FAILED.
        clickLogin();
        assertEquals(GameResultCode.RET_FAILED, result().code);
    }

    @Test
    public void unsavableAccountGivesFailed() throws Exception {
        // A null openid cannot be saved, and the result carries "SaveLoginData Failed", the
        // message LoginTask starts its result with.
        start(0, "qq").onLoginSuccess("", new AccountInfo(null, "token"));
        LoginResult result = result();
        assertEquals(GameResultCode.RET_FAILED, result.code);
        assertEquals("SaveLoginData Failed", result.msg);
    }

    @Test
    public void wxRequestThenPauseAndResumeLogsOut() {
        LoginController controller = start(0, "wx");
        // Signs bob in first, so the later logout shows up as getAccount turning null.
        assertTrue(controller.saveAccount(new AccountInfo("bob", "token")));
        clickLogin();
        // A resume with no pause before it keeps the account. Only the pause then resume after the
        // click logs out, and the Activity stays open through it.
        controller.onResume();
        assertNotNull(AccountManager.getInstance().getAccount());
        controller.onPause();
        controller.onResume();
        assertNull(AccountManager.getInstance().getAccount());
        assertStillOpen();
    }
}
