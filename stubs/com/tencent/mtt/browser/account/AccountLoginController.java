// Stand-in for the host browser's sign-in service and its login UI: a password login that signs
// in any account with a password, a fast login and a "wx" login whose apps are not on this device.
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.tencent.mtt.base.account.AccountInfo;

import java.util.ArrayList;
import java.util.UUID;

public abstract class AccountLoginController extends LoginControllerBase {
    /** Failure code of a password login without an account or password. */
    public static final int ERROR_EMPTY_CREDENTIALS = -1001;

    protected LoginEvents.LoginRequestListener loginRequestListener = null;
    private LoginListener loginListener = null;
    private LoginEvents.FastLoginListener fastLoginListener = null;

    public AccountLoginController(Context context) {
        super(context);
        Button button = new Button(context);
        button.setText("Login");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginRequestListener != null) {
                    loginRequestListener.onLoginRequested();
                }
            }
        });
        contentView = button;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setFastLoginListener(LoginEvents.FastLoginListener listener) {
        fastLoginListener = listener;
    }

    /** The login UI here has one form for every type, so the type changes nothing. */
    public void setLoginType(int type) {
    }

    public void startAccountLogin() {
        changeState((byte) 1);
        showLoginDialog();
    }

    @Override
    public void loginWithPassword(String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            loginListener.onLoginFailed("password", ERROR_EMPTY_CREDENTIALS, null);
        } else {
            loginListener.onLoginSuccess("password",
                    new AccountInfo(account, UUID.randomUUID().toString()));
        }
    }

    public boolean canFastLogin() {
        return true;
    }

    /** The app that fast login signs in through is not on this device. */
    public void startFastLogin() {
        fastLoginListener.onFastLoginException();
    }

    /** Hands over to the "wx" app, which is not here, so nothing comes back. */
    public void startWxLogin() {
    }

    public void resumeLogin() {
        if (loginDialog == null) {
            showLoginDialog();
        } else {
            loginDialog.show();
        }
    }

    @Override
    public boolean saveAccount(Object account) {
        if (account instanceof AccountInfo && !TextUtils.isEmpty(((AccountInfo) account).openid)) {
            AccountManager.getInstance().setAccount((AccountInfo) account);
            return true;
        }
        return false;
    }

    /** The login UI stays open after a failure. */
    public void onLoginFailed(String action, int code, Bundle data) {
    }

    @Override
    public void onLoginCancel() {
        dismissLoginDialog();
    }

    public void destroy() {
        dismissLoginDialog();
        loginListener = null;
        fastLoginListener = null;
        loginRequestListener = null;
    }

    @Override
    public void setAccount(String account) {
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
        return new ArrayList<WloginLoginInfo_x>();
    }

    @Override
    public String getLastAccount() {
        return "";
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
