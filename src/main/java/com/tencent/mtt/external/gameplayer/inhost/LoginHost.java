/*
 * Declares the handshake between the host and a game login. The host calls startLogin with a
 * LoginInfo, and the login reports a LoginResult through finishLogin; both value classes are
 * Serializable so they can ride in an Intent.
 */
package com.tencent.mtt.external.gameplayer.inhost;

import java.io.Serializable;

/**
 * A game login run inside the host: startLogin begins it, finishLogin hands back its result.
 */
public interface LoginHost {

    void startLogin(LoginInfo info);

    void finishLogin(LoginResult result);

    /**
     * The game and the platform it logs in through ("wx" or another).
     */
    class LoginInfo implements Serializable {
        /**
         * Both fields default to an empty string, so an unset field is never null.
         */
        public String platform = "";
        public String gameId = "";
    }

    /**
     * A GameResultCode and its message; it travels in the Activity's result Intent.
     */
    class LoginResult implements Serializable {
        public int code;
        public String msg;

        public LoginResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
