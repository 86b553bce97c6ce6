/*
 * Keeps the game player's local SQLite store behind a singleton, with three tables: encrypted user
 * login JSON keyed by openid, a single hover-button position row, and per-game menu entries with
 * PNG icons and expiry stamps. The SQLiteDatabase handle is static. open (or load, which passes
 * the application context) sets it and close clears it. While it is null, the methods below do
 * nothing or return null or their default value. Each save replaces the rows for its key by
 * deleting and then inserting. Exceptions from database work are caught and ignored, so callers
 * only see a null or default return.
 */
package com.tencent.mtt.external.gameplayer.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.tencent.mtt.base.crypto.StringCipher;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.x86.MttApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GameDatabase implements Loadable {

    /**
     * Created on the first getInstance call; creating it does not open the database.
     */
    private static GameDatabase instance = null;
    /**
     * Shared handle; null means not opened yet or closed.
     */
    private static SQLiteDatabase database = null;
    /**
     * Context kept from the last open call that got past the guard.
     */
    private static Context appContext = null;

    // database
    private final String dbTag = "GamePlayerDatabase";
    /**
     * A stored file whose version differs is deleted and recreated, so changing this value drops
     * all cached users, positions and menus.
     */
    private final int dbVersion = 3;
    private final String dbFileName = "X5GamePlayer.db";

    // game user table
    private final String userTable = "gameuser";
    private final String[] userColumns = {
            "qbopenid",
            "jsonstr"
    };

    // game hover position table
    private final String positionTable = "hoverposition";
    private final String[] positionColumns = {
            "id" /*Can only be 0*/,
            "x",
            "y"
    };

    // game menu table
    private final String menuTable = "gamemenu";
    private final String[] menuColumns = {
            "gameid",
            "id",
            "title",
            "url",
            "icon",
            "endStamp",
            "md5",
            "type",
            "version"
    };

    /**
     * Key bytes for StringCipher in saveUser and loadUser; stored rows decrypt only under the key
     * they were written with.
     */
    private final String cipherKey = "REPLACE_WITH_KEY";

    /**
     * Open the database with the given context; does nothing if it is already open.
     */
    public void open(Context context) {
        // Does nothing when a database is already open or no context is given.
        if (database != null || context == null) {
            return;
        }
        appContext = context;
        try {
            database = appContext.openOrCreateDatabase(dbFileName, Context.MODE_PRIVATE, null);
            // On a version mismatch the file is deleted and reopened empty instead of being
            // migrated.
            if (database != null && database.getVersion() != dbVersion) {
                // version mismatch: recreate the database, dropping local cached data.
                appContext.deleteDatabase(dbFileName);
                database = appContext.openOrCreateDatabase(dbFileName, Context.MODE_PRIVATE, null);
            }

            if (database != null) {
                // The version is written before the tables so the next open keeps this file.
                database.setVersion(dbVersion);
                // CREATE TABLE IF NOT EXISTS leaves tables that already exist in a file opened
                // with the matching version unchanged.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + userTable + " (" + userColumns[0] + " TEXT , " + userColumns[1] + " TEXT " + ");");
                // SQLite stores integers whatever the declared type name, so x keeps its full int
                // value despite the BYTE column type.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + positionTable + " (" + positionColumns[0] + " TEXT ," + positionColumns[1] + " BYTE ," + positionColumns[2] + " INTEGER );");
                // icon holds PNG bytes as a blob, and SQLite stores blobs unchanged whatever the
                // declared type; endStamp holds seconds, as the expiry check in loadMenu assumes.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + menuTable + " (" + menuColumns[0] + " TEXT ," + menuColumns[1] + " INTEGER ," + menuColumns[2] + " TEXT ," + menuColumns[3] + " TEXT ," + menuColumns[4] + " BYTE ,"  + menuColumns[5] + " LONG ,"  + menuColumns[6] + " TEXT ,"  + menuColumns[7] + " INTEGER,"  + menuColumns[8] + " INTEGER );");
            }
        } catch (Exception ignored) {}
    }


    /**
     * Only creates the object; open or load must run before any data call works.
     */
    public static GameDatabase getInstance() {
        if (instance == null) {
            instance = new GameDatabase();
        }
        return instance;
    }


    /**
     * Save user information, encrypted, keyed by openid.
     * @param openid openid
     * @param userLoginInfo userinfo
     */
    public void saveUser(String openid, String userLoginInfo) {
        if (database != null) {
            try {
                // A new cipher is built for each call from the key bytes.
                StringCipher cipher = new StringCipher(cipherKey.getBytes());
                String cipherInfo = cipher.encrypt(userLoginInfo.getBytes());

                // Deleting first keeps at most one row per openid.
                database.delete(userTable, "qbopenid=?", new String[]{openid});

                ContentValues values = new ContentValues();
                values.put(userColumns[0], openid);
                values.put(userColumns[1], cipherInfo);

                database.insert(userTable, null, values);
            } catch (Exception ignored) {}
        }
    }


    /**
     * Load user information from database.
     * @param openid Openid of user we want to load info.
     * @return Json string of user info
     */
    public String loadUser(String openid) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            // Only the first matching row is read; column 1 is jsonstr.
            cursor = database.query(userTable, userColumns, "qbopenid=?", new String[]{openid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String userInfo = cursor.getString(1);
                StringCipher cipher = new StringCipher(cipherKey.getBytes());
                byte[] result = cipher.decrypt(userInfo);
                // Decrypted bytes are decoded as UTF-8; any query, decrypt or decode failure
                // returns null.
                return new String(result, "UTF8");
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }


    /**
     * Save last position of game hover.
     */
    public void savePosition(int x, int y) {
        if (database != null) {
            try {
                // The table holds a single row with id "0", replaced on each save.
                database.delete(positionTable, "id=?", new String[] {"0"});

                ContentValues values = new ContentValues();
                values.put(positionColumns[0], "0");
                values.put(positionColumns[1], x);
                values.put(positionColumns[2], y);

                database.insert(positionTable, null, values);
            } catch (Exception ignored) {}
        }
    }


    /**
     * Load position information of game hover, if database is not openned or queering failed, it
     * return Point(-1, -1).
     * @return Position x and y packed as a Point.
     */
    public Point loadPosition() {
        // (-1, -1) is returned when the database is closed, no row exists, or the query throws.
        Point position = new Point(-1, -1);
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query(positionTable, positionColumns, "id=?", new String[]{"0"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    position.x = cursor.getInt(1);
                    position.y = cursor.getInt(2);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return position;
    }


    /**
     * Save menu information of specified game.
     */
    public void saveMenu(String gameid, GameMenuInfo info) {
        // Returns early only when titleMap exists and is empty; a null titleMap goes on.
        if (info.titleMap != null && info.titleMap.size() == 0) {
            return;
        }

        if (database != null) {
            try {
                // Every existing row for this game is removed before the new entries are written.
                database.delete(menuTable, "gameid=?", new String[]{gameid});

                // Entries are read from each map by the byte key i, so the keys are expected to be
                // 0 to count-1; for example 3 titles are written as ids 0, 1 and 2.
                int count = info.titleMap.size();
                for (int i = 0; i < count; i++) {
                    ContentValues values = new ContentValues();
                    values.put(menuColumns[0], gameid);
                    // The id is written as text; loadMenu reads it back with getString and
                    // parseInt.
                    values.put(menuColumns[1], String.valueOf(i));
                    values.put(menuColumns[2], info.titleMap.get((byte)i));
                    values.put(menuColumns[3], info.urlMap.get((byte)i));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is stored as PNG, which is lossless, so the quality argument does
                    // not change the output.
                    info.bitmapMap.get((byte)i).compress(Bitmap.CompressFormat.PNG, 100, baos);
                    values.put(menuColumns[4], baos.toByteArray());
                    values.put(menuColumns[5], info.endStampMap.get((byte)i).longValue());
                    // Every row repeats the same md5 for the whole menu.
                    values.put(menuColumns[6], info.md5);
                    values.put(menuColumns[7], info.typeMap.get((byte)i).intValue());
                    values.put(menuColumns[8], info.versionMap.get((byte)i).intValue());
                    database.insert(menuTable, null, values);
                }
            }catch (Exception ignored){}
        }
    }


    /**
     * Load menu info of specified game.
     * @return Null when query failed or no menu info exist. Otherwise the returned menu info holds
     * the unexpired entries; expired entries are deleted from the database.
     */
    public GameMenuInfo loadMenu(String gameid) {
        if (database != null) {
            Cursor cursor = null;
            try {
                GameMenuInfo info = new GameMenuInfo();
                // The maps are reset before any rows are added.
                info.reset();
                cursor = database.query(menuTable, menuColumns, "gameid=?", new String[]{gameid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    boolean expired = false;
                    List<Long> expiredList = new ArrayList<Long>();
                    // The cursor advances on every iteration, including skipped expired rows, so
                    // each row is visited once.
                    for (int i = 0; i < cursor.getCount(); i++) {

                        // endStamp is compared in seconds. For example, a stamp of 1000 with the
                        // clock at 1,500,000 ms (1500 s) counts as expired.
                        if (cursor.getLong(5) < System.currentTimeMillis()/1000) {
                            expiredList.add(cursor.getLong(5));
                            expired = true;
                            cursor.moveToNext();
                            continue;
                        }

                        // The text id is parsed and narrowed to a byte key, matching how saveMenu
                        // wrote it.
                        int id = Integer.parseInt(cursor.getString(1));
                        // Every loaded entry gets the name "urlopen"; the name is not stored in
                        // the table.
                        info.nameMap.put((byte)id, "urlopen");
                        info.titleMap.put((byte)id, cursor.getString(2));
                        info.urlMap.put((byte)id, cursor.getString(3));
                        byte[] picBuffer = cursor.getBlob(4);
                        info.bitmapMap.put((byte)id, BitmapFactory.decodeByteArray(picBuffer, 0,
                                picBuffer.length));
                        info.endStampMap.put((byte)id, cursor.getLong(5));
                        // md5 is taken from the first unexpired row only.
                        if (info.md5 == null || info.md5.equals("")) {
                            info.md5 = cursor.getString(6);
                        }
                        info.typeMap.put((byte)id, cursor.getInt(7));
                        info.versionMap.put((byte)id, cursor.getInt(8));
                        cursor.moveToNext();
                    }
                    // The cursor is closed before the deletes below; finally closes it again.
                    cursor.close();
                    if (expired) {
                        for (int i = 0; i < expiredList.size(); i++) {
                            // Rows are deleted by endStamp value alone, so any row with an equal
                            // stamp goes, whatever its gameid.
                            database.delete(menuTable, "endStamp=?", new String[]{String.valueOf(expiredList.get(i))});
                        }
                    }
                    // When rows exist but all are expired, a reset, empty info is returned rather
                    // than null.
                    return info;
                }
            }catch (Exception ignored){
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }


    /**
     * Close database.
     */
    public void close() {
        if (database != null) {
            database.close();
            // Clearing the handle lets a later open call reopen the file.
            database = null;
        }
    }


    @Override
    public void load() {
        // Opens with the application-wide context, so the database is not tied to one Activity.
        open(MttApplication.sContext);
    }
}
