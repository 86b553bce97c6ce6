// Stand-in for the host browser's signed-in account: its openid and token.
package com.tencent.mtt.base.account;

public class AccountInfo {
    public String openid;
    public String token;

    public AccountInfo(String openid, String token) {
        this.openid = openid;
        this.token = token;
    }
}
