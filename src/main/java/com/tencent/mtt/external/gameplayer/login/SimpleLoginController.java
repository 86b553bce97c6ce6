/*
 * Completes a game login for an account supplied to the constructor, with no account entry step.
 * startLogin reports a trigger event and moves the base state twice. It then reports an immediate
 * success and runs a LoginTask to store the game's login data. The task result, like a cancel, is
 * passed to the LoginCallback, so setCallback must be called before the login finishes or is
 * cancelled. The remaining LoginControllerBase account operations are stubs that do nothing or
 * return false, null or 0.
 */
package com.tencent.mtt.external.gameplayer.login;

import android.content.Context;
import android.view.KeyEvent;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.LoginControllerBase;
import com.tencent.mtt.browser.account.WloginLoginInfo_x;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.stat.StatReporter;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;

import java.util.ArrayList;

/**
 * Login controller that reuses a given account and only saves its login data.
 * Call startLogin to start login.
 */
public class SimpleLoginController extends LoginControllerBase
        implements LoginHost {
    public final static String TAG = SimpleLoginController.class.getSimpleName();

    // loginInfo
    private LoginInfo loginInfo = null;
    /**
     * The account handed to the constructor; LoginTask stores this account, not one chosen in a
     * UI.
     */
    private AccountInfo accountInfo = null;
    /**
     * Receives the single LoginResult from finishLogin.
     */
    private LoginCallback callback = null;
    /**
     * Stamped in startLogin and used for the elapsed time of the success event.
     */
    private long startTime = 0;

    public SimpleLoginController(Context context, AccountInfo account) {
        super(context);
        accountInfo = account;
    }

    @Override
    public void startLogin(LoginInfo info) {
        // info must be non-null, because it is read here before it is stored.
        GameStatEventInfo eventInfo = GameStatEventInfo.createTriggerStatEvent(2);
        eventInfo.loginType = info.platform.equals("wx")
                ? 1 : 0;
        StatReporter.getInstance().report(eventInfo,
                info.gameId);
        startTime = System.currentTimeMillis();
        // loginInfo is stored only if the first transition succeeds. Reporting and saving need the
        // second transition as well.
        if (changeState((byte) 1)) {
            loginInfo = info;
            if (changeState((byte) 2)) {
                // The success event uses value 2 and an elapsed time measured from the stamp just
                // above, so it is usually near 0 ms.
                GameStatEventInfo loginSuccessEventInfo =
                        GameStatEventInfo.createSuccessStatEvent(2,
                                2,
                                System.currentTimeMillis() - startTime);
                loginSuccessEventInfo.loginType =
                        loginInfo.platform.equals("wx")
                                ? 1 : 0;
                StatReporter.getInstance().report(loginSuccessEventInfo,
                        loginInfo.gameId);
                saveLoginData();
            }
        }
    }

    @Override
    public void finishLogin(LoginResult result) {
        // Forwards the result as-is to the registered callback.
        callback.onLoginFinished(result);
    }

    private void saveLoginData() {
        LoginTask saveTask = new LoginTask(accountInfo,loginInfo);
        saveTask.setListener(new LoginTask.LoginTaskListener() {
            @Override
            public void onResult(LoginResult result) {
                // The result is forwarded only when changeState((byte) 3) returns true.
                if (changeState((byte) 3)) {
                    finishLogin(result);
                }
            }
        });
        saveTask.execute();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(context) {
                @Override
                public boolean onKeyUp(int keyCode, KeyEvent event) {
                    boolean ret = super.onKeyUp(keyCode, event);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The back key always cancels; there is no mode flag here.
                        cancelLogin();
                    }
                    return ret;
                }
            };
            loginDialog.setContent(null, contentView);
            loginDialog.setFullScreen(true);
            loginDialog.show();
        }
    }

    public interface LoginCallback {
        void onLoginFinished(LoginResult result);
    }

    @Override
    public void onLoginCancel() {
        // A cancel goes straight to the callback as RET_CANCEL, with no stat event.
        finishLogin(new LoginResult(GameResultCode.RET_CANCEL,"Login Canceled."));
    }

    @Override
    public boolean saveAccount(Object account) {
        // Returns false and stores nothing; the account comes from the constructor.
        return false;
    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void loginWithPassword(String account, String password) {

    }

    @Override
    public boolean hasAccount(String account) {
        return false;
    }

    @Override
    public void removeAccount(String account) {

    }

    @Override
    public ArrayList<WloginLoginInfo_x> getLoginInfoList() {
        return null;
    }

    @Override
    public String getLastAccount() {
        return null;
    }

    @Override
    public void submitVerifyCode(String action, String data) {

    }

    @Override
    public void refreshVerifyCode() {

    }

    @Override
    public void reset() {

    }

    @Override
    public int getAccountType() {
        return 0;
    }
}
