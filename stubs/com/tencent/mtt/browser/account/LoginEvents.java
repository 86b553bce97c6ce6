// Stand-in for the host browser's login event listeners.
package com.tencent.mtt.browser.account;

public interface LoginEvents {
    interface FastLoginListener {
        void onFastLoginException();
    }

    interface LoginRequestListener {
        void onDismissRequested();

        void onLoginRequested();
    }
}
