// Stand-in for the host browser's account manager: holds the signed-in account.
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    private AccountInfo account = null;

    public static AccountManager getInstance() {
        return instance;
    }

    public AccountInfo getAccount() {
        return account;
    }

    void setAccount(AccountInfo account) {
        this.account = account;
    }

    public void logout() {
        account = null;
    }
}
