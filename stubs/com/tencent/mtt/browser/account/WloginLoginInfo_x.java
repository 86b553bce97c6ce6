// Stand-in for the host browser's saved login entry; used only as a return type here.
package com.tencent.mtt.browser.account;

public class WloginLoginInfo_x {
}
