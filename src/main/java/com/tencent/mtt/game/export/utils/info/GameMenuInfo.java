/*
 * Holds a game's menu as parallel maps keyed by a byte entry id, plus an md5 for the whole menu.
 * One entry's fields sit under the same key in every map.
 */
package com.tencent.mtt.game.export.utils.info;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's menu entries, each map keyed by the entry's id.
 */
public class GameMenuInfo {
    public Map<Byte, String> nameMap;
    public Map<Byte, String> titleMap;
    public Map<Byte, String> urlMap;
    public Map<Byte, Bitmap> bitmapMap;
    public Map<Byte, Long> endStampMap;
    public Map<Byte, Integer> typeMap;
    public Map<Byte, Integer> versionMap;
    public String md5;

    /**
     * The maps start null, so reset must run before any put, and it also drops earlier entries.
     * Ids above 127 wrap when cast to byte: for example, (byte) 200 is -56.
     */
    public void reset() {
        nameMap = new HashMap<Byte, String>();
        titleMap = new HashMap<Byte, String>();
        urlMap = new HashMap<Byte, String>();
        bitmapMap = new HashMap<Byte, Bitmap>();
        endStampMap = new HashMap<Byte, Long>();
        typeMap = new HashMap<Byte, Integer>();
        versionMap = new HashMap<Byte, Integer>();
        md5 = null;
    }
}
