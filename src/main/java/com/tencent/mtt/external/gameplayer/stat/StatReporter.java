/*
 * Writes login stat events to Android's log, one line per event under TAG, through one shared
 * instance.
 */
package com.tencent.mtt.external.gameplayer.stat;

import android.util.Log;

import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;

/**
 * Reports login stat events as lines of Android's log under TAG.
 */
public class StatReporter {
    public final static String TAG = "GameStat";

    private static StatReporter instance = null;

    /**
     * Creates the instance lazily; synchronized so that two first calls can't build two instances.
     */
    public static synchronized StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    public void report(GameStatEventInfo event, String gameId) {
        // Prints every field as name=value, so tests can search a line for text such as "mode=1".
        Log.i(TAG, "gameId=" + gameId + " type=" + event.type + " result=" + event.result
                + " errorCode=" + event.errorCode + " errorMsg=" + event.errorMsg
                + " mode=" + event.mode + " timeCost=" + event.timeCost
                + " loginType=" + event.loginType);
    }
}
