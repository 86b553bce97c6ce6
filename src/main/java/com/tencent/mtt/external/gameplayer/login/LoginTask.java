/*
 * Builds a JSON record from the account's openid and token and the game's id and platform, stores
 * it in GameDatabase under the openid, reads it back, and passes one LoginResult to the listener.
 * setListener must be called before execute, since execute calls the listener without a null
 * check.
 */
package com.tencent.mtt.external.gameplayer.login;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.storage.GameDatabase;
import com.tencent.mtt.game.export.utils.info.GameResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a game's login data for a signed-in account and hands the listener the result.
 */
public class LoginTask {

    private final AccountInfo accountInfo;
    private final LoginInfo loginInfo;
    private LoginTaskListener listener = null;

    public LoginTask(AccountInfo account, LoginInfo info) {
        accountInfo = account;
        loginInfo = info;
    }

    public void setListener(LoginTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the calling thread. The result is RET_SUCCESS with the login data as its message
     * only when the store gives that data back.
     */
    public void execute() {
        // The result starts as a failure, so any path that doesn't confirm the save reports
        // RET_FAILED with this message, a JSONException included.
        LoginResult result = new LoginResult(GameResultCode.RET_FAILED, "SaveLoginData Failed");
        try {
            // org.json drops a key whose value is null, so a null token or gameId leaves that key
            // out rather than throwing.
            String data = new JSONObject()
                    .put("openid", accountInfo.openid)
                    .put("token", accountInfo.token)
                    .put("gameid", loginInfo.gameId)
                    .put("platform", loginInfo.platform)
                    .toString();
            GameDatabase database = GameDatabase.getInstance();
            database.saveUser(accountInfo.openid, data);
            // Success needs the stored copy to match exactly. loadUser gives null for an openid
            // with no row, and equals(null) is false, so a save that didn't land fails.
            if (data.equals(database.loadUser(accountInfo.openid))) {
                result = new LoginResult(GameResultCode.RET_SUCCESS, data);
            }
        } catch (JSONException ignored) {}
        // Reached on every path, the caught JSONException included, so the listener always hears
        // exactly one result.
        listener.onResult(result);
    }

    public interface LoginTaskListener {
        void onResult(LoginResult result);
    }
}
