/*
 * Runs a game login through the host account-login UI and returns the outcome to the hosting
 * Activity. startLogin stores the LoginInfo, reports a trigger stat event, registers this object
 * and two anonymous listeners, and then opens the account login flow. On success the account is
 * saved on a background thread and a LoginTask stores the game's login data. Each outcome that
 * finishes (success, save failure, failure, cancel, fast-login exception) ends in finishLogin.
 * finishLogin puts the LoginResult into the Activity's result intent on the main thread and
 * destroys the controller. onPause and onResume track the Activity so that coming back from a wx
 * login calls AccountManager logout before the login resumes.
 */
package com.tencent.mtt.external.gameplayer.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.AccountLoginController;
import com.tencent.mtt.browser.account.AccountManager;
import com.tencent.mtt.browser.account.LoginControllerBase;
import com.tencent.mtt.browser.account.LoginEvents;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.stat.StatReporter;
import com.tencent.mtt.game.export.utils.info.GameResultCode;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.x86.ActivityStateListener;

/**
 * LoginController is used to control game login through the account login UI.
 * Call startLogin to start login.
 */
public class LoginController extends AccountLoginController
        implements LoginControllerBase.LoginListener, LoginHost, ActivityStateListener {
    public final static String TAG = LoginController.class.getSimpleName();

    // loginInfo
    private LoginInfo loginInfo = new LoginInfo();
    /**
     * Account delivered by onLoginSuccess; read later by the save thread and by saveLoginData.
     */
    private AccountInfo accountInfo = null;
    /**
     * Only the two-argument constructor sets this. When it is 1, stat events carry 3 instead of 1,
     * failure codes other than the cancel code neither finish nor report, and a back-key cancel is
     * swallowed once.
     */
    private int loginMode = 0;
    /**
     * Set by the dialog's back-key handler just before cancelLogin; onLoginCancel clears it when
     * loginMode is 1.
     */
    private boolean backPressed = false;

    /**
     * Last lifecycle callback seen. Only an onResume that follows an onPause resumes the login, so
     * the first onResume after construction only records RESUME.
     */
    private int state = State.INIT;

    // set after a wx login was started, handled on the next resume
    private boolean pendingLogout = false;

    /**
     * Stays -1 until applyLoginInfo stamps it; every stat event reports the elapsed time from it,
     * e.g. start 1000 ms and finish 3500 ms report 2500.
     */
    private long startTime = -1;

    /**
     * Bound to the main looper so finishLogin's Activity calls run on the UI thread even when
     * called from the save thread or a LoginTask callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginController(Context _context) {
        super(_context);
    }

    public LoginController(Context _context, int mode) {
        this(_context);
        loginMode = mode;
    }

    @Override
    public boolean saveAccount(Object account) {
        return super.saveAccount(account);
    }

    @Override
    public void onLoginSuccess(String action, Object data) {
        // Only AccountInfo payloads are handled; any other data is ignored without finishing or
        // reporting.
        if (data instanceof AccountInfo) {
            accountInfo = (AccountInfo) data;
            // The save runs only when changeState((byte) 2) returns true.
            if (changeState((byte) 2)) {
                // Saving runs on its own named thread; the result reaches the Activity later
                // through postToMain.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // save account info
                        if (saveAccount(accountInfo)) {
                            // Success event; loginType is 1 for the "wx" platform and 0 otherwise,
                            // the same rule every event here uses.
                            GameStatEventInfo eventInfo =
                                    GameStatEventInfo.createSuccessStatEvent(2,
                                            loginMode == 1 ? 3 : 1,
                                            System.currentTimeMillis() - startTime);
                            eventInfo.loginType =
                                    loginInfo.platform.equals("wx")
                                            ? 1 : 0;
                            StatReporter.getInstance().report(eventInfo,
                                    loginInfo.gameId);
                            // The login finishes from the LoginTask listener in saveLoginData, not
                            // here.
                            saveLoginData();
                        } else {
                            // If the account cannot be saved, the login ends as RET_FAILED and no
                            // game data is stored.
                            finishLogin(new LoginResult(GameResultCode.RET_FAILED,
                                    "SaveLoginData Failed"));
                            GameStatEventInfo eventInfo =
                                    GameStatEventInfo.createErrorStatEvent(2,
                                            300,
                                            -7643133,
                                            "SaveLoginData Failed",
                                            loginMode == 1 ? 3 : 1,
                                            System.currentTimeMillis() - startTime);
                            eventInfo.loginType =
                                    loginInfo.platform.equals("wx")
                                            ? 1 : 0;
                            StatReporter.getInstance().report(eventInfo,
                                    loginInfo.gameId);
                        }
                    }
                }, "QBGameNormalLoginController").start();
            }
        }
    }

    @Override
    public void onLoginFailed(String action, int code, Bundle data) {
        // The base handler runs first; the code then decides between a cancel result and a failure
        // result.
        super.onLoginFailed(action, code, data);
        switch(code) {
            // This code is reported to the game as a cancel (RET_CANCEL), not as a failure.
            case -7643123 :{
                finishLogin(new LoginResult(GameResultCode.RET_CANCEL, "Login Canceled"));
                GameStatEventInfo eventInfo =
                        GameStatEventInfo.createErrorStatEvent(2,
                                0,
                                loginMode == 1 ? 3 : 1,
                                System.currentTimeMillis() - startTime);
                eventInfo.loginType =
                        loginInfo.platform.equals("wx")
                                ? 1 : 0;
                StatReporter.getInstance().report(eventInfo,
                        loginInfo.gameId);
            }
            break;
            default:
            // In mode 1 these failures leave the login open: nothing is finished or reported.
            if (loginMode != 1) {
                finishLogin(new LoginResult(GameResultCode.RET_FAILED,
                        "Login Failed. ret: " + code));
                GameStatEventInfo eventInfo =
                        GameStatEventInfo.createErrorStatEvent(2,
                                300, code, "",
                                loginMode == 1 ? 3 : 1,
                                System.currentTimeMillis() - startTime);
                eventInfo.loginType =
                        loginInfo.platform.equals("wx")
                                ? 1 : 0;
                StatReporter.getInstance().report(eventInfo,
                        loginInfo.gameId);
            }
        }
    }

    @Override
    public void onLoginCancel() {
        super.onLoginCancel();
        // In mode 1 a cancel caused by the back key is consumed once: the flag is cleared and
        // nothing is finished or reported. Later cancels finish normally.
        if (loginMode == 1 && backPressed) {
            backPressed = false;
            return;
        }
        finishLogin(new LoginResult(GameResultCode.RET_CANCEL, "Login Canceled"));
        GameStatEventInfo errorInfo = GameStatEventInfo.createErrorStatEvent(2,
                0,
                loginMode == 1 ? 3 : 1,
                System.currentTimeMillis() - startTime);
        errorInfo.loginType =
                loginInfo.platform.equals("wx")
                        ? 1 : 0;
        StatReporter.getInstance().report(errorInfo, loginInfo.gameId);
    }

    @Override
    public void onLoginProgress(int count) {

    }

    @Override
    public void onLoginStarted() {

    }

    @Override
    public void onLoginViewShown() {

    }

    @Override
    public void onLoginViewHidden() {

    }

    @Override
    public void startLogin(LoginInfo info) {
        // This must run first: it sets loginInfo, the login type and startTime, which every
        // callback below reads.
        applyLoginInfo(info);
        setLoginListener(this);
        // A fast-login exception ends the login as RET_FAILED and reports an error event.
        setFastLoginListener(new LoginEvents.FastLoginListener() {
            @Override
            public void onFastLoginException() {
                finishLogin(new LoginResult(GameResultCode.RET_FAILED,
                        "Login Fast Login Exception"));
                GameStatEventInfo errorInfo = GameStatEventInfo.createErrorStatEvent(2,
                        300,
                        -7643124,
                        "",
                        loginMode == 1 ? 3 : 1
                        , System.currentTimeMillis() - startTime);
                errorInfo.loginType =
                        loginInfo.platform.equals("wx")
                                ? 1 :
                                0;
                StatReporter.getInstance().report(errorInfo, loginInfo.gameId);
            }
        });
        // For "wx" (matched ignoring case) a wx login starts and the next resume logs out. Other
        // platforms start fast login only when canFastLogin allows it, and otherwise do nothing.
        loginRequestListener = new LoginEvents.LoginRequestListener() {
            @Override
            public void onDismissRequested() {

            }

            @Override
            public void onLoginRequested() {
                if (loginInfo.platform.equalsIgnoreCase("wx")) {
                    startWxLogin();
                    // Read by onResume after the Activity returns from the wx flow.
                    pendingLogout = true;
                } else {
                    if (canFastLogin()) startFastLogin();
                }
            }
        };
        startAccountLogin();
    }

    @Override
    public void finishLogin(final LoginResult result) {
        // Posted because callers include the save thread and LoginTask callbacks.
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Only an Activity context gets the result intent under the key "object" and is
                // finished; any other context is only destroyed.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    Intent intent = new Intent();
                    intent.putExtra("object", result);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                destroy();
            }
        });
    }

    public void applyLoginInfo(LoginInfo info) {
        // A null info keeps the current loginInfo (a default LoginInfo at first) and the previous
        // login type, but the trigger event is still reported.
        if (info != null) {
            loginInfo = info;
            // Login type 4 is used for "wx" and 3 for every other platform.
            if (loginInfo.platform.equals("wx")) {
                setLoginType(4);
            } else {
                setLoginType(3);
            }
        }

        GameStatEventInfo eventInfo =
                GameStatEventInfo.createTriggerStatEvent(2);
        eventInfo.loginType =
                loginInfo.platform.equals("wx")
                        ? 1 : 0;
        StatReporter.getInstance().report(eventInfo,
                loginInfo.gameId);
        // The stamp is taken after the trigger report, so elapsed times exclude reporting it.
        startTime = System.currentTimeMillis();
    }

    private void saveLoginData() {
        // The task's own LoginResult is passed to finishLogin, but only when changeState((byte) 3)
        // returns true.
        LoginTask saveTask = new LoginTask(accountInfo,loginInfo);
        saveTask.setListener(new LoginTask.LoginTaskListener() {
            @Override
            public void onResult(LoginResult result) {
                if (changeState((byte) 3)) {
                    finishLogin(result);
                }
            }
        });
        saveTask.execute();
    }

    @Override
    protected void showLoginDialog() {
        // The dialog is built and shown once; later calls do nothing while one exists.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(context) {
                @Override
                public boolean onKeyUp(int keyCode, KeyEvent event) {
                    boolean ret = super.onKeyUp(keyCode, event);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The flag is set before cancelLogin so that the resulting onLoginCancel
                        // can see it.
                        backPressed = true;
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

    private void postToMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    interface State {
        int INIT = 1;
        int PAUSE = 2;
        int RESUME = 3;
    }

    public void onResume() {
        if (state == State.PAUSE) {
            if (pendingLogout) {
                pendingLogout = false;
                // Logout happens before resumeLogin, and only when a wx login was started.
                AccountManager.getInstance().logout();
            }
            resumeLogin();
        }
        state = State.RESUME;
    }

    public void onPause() {
        // Marks the pause so the next onResume resumes the login.
        state = State.PAUSE;
    }
}
