/*
 * Holds one login stat event, built by static factories that chain: each factory calls the
 * narrower one and adds its own fields. Any field not set keeps its default of 0, or "" for
 * errorMsg, and no factory sets loginType, so the caller must assign it.
 */
package com.tencent.mtt.game.export.utils.info;

/**
 * One stat event of a game login: a trigger, a success or an error.
 */
public class GameStatEventInfo {
    public int type;
    public int result;
    public int errorCode;
    public String errorMsg = "";
    public int mode;
    public long timeCost;
    /**
     * 1 for a "wx" login, else 0.
     */
    public int loginType;

    public static GameStatEventInfo createTriggerStatEvent(int type) {
        GameStatEventInfo info = new GameStatEventInfo();
        info.type = type;
        return info;
    }

    /**
     * Adds mode and timeCost to a trigger event; result and errorCode stay 0.
     */
    public static GameStatEventInfo createSuccessStatEvent(int type, int mode, long timeCost) {
        GameStatEventInfo info = createTriggerStatEvent(type);
        info.mode = mode;
        info.timeCost = timeCost;
        return info;
    }

    public static GameStatEventInfo createErrorStatEvent(int type, int result, int mode,
            long timeCost) {
        GameStatEventInfo info = createSuccessStatEvent(type, mode, timeCost);
        info.result = result;
        return info;
    }

    /**
     * The widest factory. For example, (2, -1, 5, "x", 1, 30) gives type 2, result -1, errorCode
     * 5, errorMsg "x", mode 1, timeCost 30 and loginType 0.
     */
    public static GameStatEventInfo createErrorStatEvent(int type, int result, int errorCode,
            String errorMsg, int mode, long timeCost) {
        GameStatEventInfo info = createErrorStatEvent(type, result, mode, timeCost);
        info.errorCode = errorCode;
        info.errorMsg = errorMsg;
        return info;
    }
}
