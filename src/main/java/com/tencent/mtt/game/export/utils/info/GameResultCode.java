/*
 * Integer codes carried in LoginResult.code: zero for success, negatives for failure and cancel.
 */
package com.tencent.mtt.game.export.utils.info;

/**
 * Result codes of a game login.
 */
public class GameResultCode {
    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED = -1;
    public static final int RET_CANCEL = -2;
}
