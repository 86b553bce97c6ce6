/*
 * Tests GameDatabase through its own methods and through a second SQLite connection to its file.
 * It covers user records kept per openid and not as plain text, the hover position, menus that
 * drop expired entries, recreation when the file's version differs, and closing every cursor.
 * setUp closes the singleton and loads it again after pointing sContext at this test's
 * application, so each test starts on a fresh connection.
 */
package com.tencent.mtt.external.gameplayer.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.x86.MttApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {

    /**
     * Must match the name of the file the store creates, or openFile would open a different file.
     */
    private static final String FILE_NAME = "X5GamePlayer.db";

    private Context context;
    private GameDatabase database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MttApplication.sContext = context;
        database = GameDatabase.getInstance();
        database.close();
        database.load();
    }

    /** A second connection to the store's file, to read what it holds. */
    private SQLiteDatabase openFile() {
        // Opens read-write so that a test can also change the file, as the version test does;
        // callers close it.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(FILE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private static void addEntry(GameMenuInfo info, int id, long endStamp) {
        byte key = (byte) id;
        info.titleMap.put(key, "title" + id);
        info.urlMap.put(key, "http://game/" + id);
        info.bitmapMap.put(key, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        info.endStampMap.put(key, endStamp);
        info.typeMap.put(key, id + 10);
        info.versionMap.put(key, id + 20);
    }

    @Test
    public void userDataIsStoredEncryptedByOpenid() {
        String data = "{\"openid\":\"u1\",\"token\":\"t\"}";
        database.saveUser("u1", data);
        assertEquals(data, database.loadUser("u1"));
        assertNull(database.loadUser("u2"));

        SQLiteDatabase file = openFile();
        // Reads the raw column. The stored text must not contain "token", so what is stored is not
        // the plain JSON.
        String stored = DatabaseUtils.stringForQuery(file,
                "SELECT jsonstr FROM gameuser WHERE qbopenid=?", new String[] {"u1"});
        file.close();
        assertFalse(stored.contains("token"));
    }

    @Test
    public void positionIsMinusOneUntilSavedThenTheLast() {
        // (-1, -1) before any save; after two saves, only the last pair comes back.
        assertEquals(new Point(-1, -1), database.loadPosition());
        database.savePosition(3, 4);
        database.savePosition(50, 600);
        assertEquals(new Point(50, 600), database.loadPosition());
    }

    @Test
    public void menuComesBackWithoutExpiredEntries() {
        // End stamps are in seconds: future is an hour ahead, and entry 1 ends one second after
        // entry 0.
        long future = System.currentTimeMillis() / 1000 + 3600;
        GameMenuInfo info = new GameMenuInfo();
        info.reset();
        addEntry(info, 0, future);
        addEntry(info, 1, future + 1);
        info.md5 = "abc";
        database.saveMenu("g1", info);

        GameMenuInfo empty = new GameMenuInfo();
        empty.reset();
        // Saving an empty menu for the same game leaves the earlier menu in place, as the asserts
        // below show.
        database.saveMenu("g1", empty);

        GameMenuInfo loaded = database.loadMenu("g1");
        assertEquals(info.titleMap, loaded.titleMap);
        assertEquals(info.urlMap, loaded.urlMap);
        assertEquals(info.typeMap, loaded.typeMap);
        assertEquals(info.versionMap, loaded.versionMap);
        assertEquals(info.endStampMap, loaded.endStampMap);
        assertEquals("abc", loaded.md5);
        // Bitmaps are not compared by value, only checked to come back non-null.
        assertNotNull(loaded.bitmapMap.get((byte) 1));

        // 1000 s after the epoch is long past, so entry 0 is now expired. loadMenu leaves it out
        // and keeps only title1.
        info.endStampMap.put((byte) 0, 1000L);
        database.saveMenu("g1", info);
        loaded = database.loadMenu("g1");
        assertEquals(1, loaded.titleMap.size());
        assertEquals("title1", loaded.titleMap.get((byte) 1));
        SQLiteDatabase file = openFile();
        // The gamemenu table is expected to hold exactly one row after this save.
        assertEquals(1, DatabaseUtils.queryNumEntries(file, "gamemenu"));
        file.close();
    }

    @Test
    public void anotherVersionIsRecreatedEmptyAndCloseAllowsReopen() {
        database.saveUser("u1", "data");
        database.close();
        SQLiteDatabase file = openFile();
        // Changes the file's user_version while the store is closed, so the next open finds a
        // version the store does not expect.
        file.setVersion(2);
        file.close();

        // The reopened store is empty, so u1 is gone, yet it accepts new data; close followed by
        // open works.
        database.open(context);
        assertNull(database.loadUser("u1"));
        database.saveUser("u1", "again");
        assertEquals("again", database.loadUser("u1"));
    }

    @Test
    public void loadsCloseTheirCursorsAlsoWhenNothingMatches() {
        final List<Cursor> cursors = new ArrayList<>();
        database.close();
        // Wraps the context so that every query cursor passes through a factory that records it.
        database.open(new ContextWrapper(context) {
            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                    SQLiteDatabase.CursorFactory factory) {
                return super.openOrCreateDatabase(name, mode, (db, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    cursors.add(cursor);
                    return cursor;
                });
            }
        });
        // The saved position gives loadPosition a row, while the two loads after it match nothing.
        database.savePosition(1, 2);
        database.loadPosition();
        database.loadUser("nobody");
        database.loadMenu("nogame");
        // Three cursors, one per load; the save made none. Each must be closed, whether or not its
        // query found a row.
        assertEquals(3, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
