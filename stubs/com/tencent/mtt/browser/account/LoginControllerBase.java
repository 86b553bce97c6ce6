// Stand-in for the host browser's base of login controllers: the login's steps, its dialog and
// the account members that each controller fills in.
package com.tencent.mtt.browser.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

public abstract class LoginControllerBase {
    protected Context context;
    protected LoginDialog loginDialog = null;
    protected View contentView = null;

    /** 0 before the login, then 1 started, 2 signed in, 3 finished. */
    private byte state = 0;

    public LoginControllerBase(Context context) {
        this.context = context;
    }

    /** Moves to the given state only when it is the next one. */
    protected boolean changeState(byte newState) {
        if (newState != state + 1) {
            return false;
        }
        state = newState;
        return true;
    }

    public void cancelLogin() {
        dismissLoginDialog();
        onLoginCancel();
    }

    protected void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    protected abstract void showLoginDialog();

    public abstract void onLoginCancel();

    public abstract boolean saveAccount(Object account);

    public abstract void setAccount(String account);

    public abstract void loginWithPassword(String account, String password);

    public abstract boolean hasAccount(String account);

    public abstract void removeAccount(String account);

    public abstract ArrayList<WloginLoginInfo_x> getLoginInfoList();

    public abstract String getLastAccount();

    public abstract void submitVerifyCode(String action, String data);

    public abstract void refreshVerifyCode();

    public abstract void reset();

    public abstract int getAccountType();

    public interface LoginListener {
        void onLoginSuccess(String action, Object data);

        void onLoginFailed(String action, int code, Bundle data);

        void onLoginCancel();

        void onLoginProgress(int count);

        void onLoginStarted();

        void onLoginViewShown();

        void onLoginViewHidden();
    }

    public static class LoginDialog extends Dialog {
        public LoginDialog(Context context) {
            super(context);
        }

        public void setContent(String title, View content) {
            if (title != null) {
                setTitle(title);
            }
            setContentView(content);
        }

        public void setFullScreen(boolean fullScreen) {
            if (fullScreen) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
