/*
 * Drives the module end to end under Robolectric in the host's place. It boots the store, runs a
 * password login through LoginController in a real Activity, and runs a login for a ready account
 * through SimpleLoginController. It then stores and reads back a hover position and a one-entry
 * game menu, printing each result. All steps share one GameDatabase singleton, which is loaded
 * only after MttApplication.sContext is set and is closed at the end.
 */
package com.tencent.mtt.external.gameplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.external.gameplayer.config.GameConfig;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginInfo;
import com.tencent.mtt.external.gameplayer.inhost.LoginHost.LoginResult;
import com.tencent.mtt.external.gameplayer.login.LoginController;
import com.tencent.mtt.external.gameplayer.login.SimpleLoginController;
import com.tencent.mtt.external.gameplayer.storage.GameDatabase;
import com.tencent.mtt.game.export.utils.info.GameMenuInfo;
import com.tencent.mtt.x86.MttApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The example: plays the host's part through the module's classes and prints what they return.
 * Run by the README's second command; left out of the plain test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayerExample {

    private static void print(String label, LoginResult result) {
        System.out.println(label + ": code " + result.code + ", msg " + result.msg);
    }

    @Test
    public void run() throws Exception {
        // 1. The host's boot.
        Context context = RuntimeEnvironment.getApplication();
        // Assigned before the store is loaded and before GameConfig is first read, the same order
        // the other tests keep.
        MttApplication.sContext = context;
        GameDatabase database = GameDatabase.getInstance();
        database.load();
        // This first access loads GameConfig, and envName stays as read from then on.
        System.out.println("GameConfig.envName: " + GameConfig.envName);

        // 2. A login through the account login UI, in the host's Activity.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        // The controller finishes this Activity when the login ends, putting the LoginResult in
        // the result Intent's "object" extra.
        LoginController controller = new LoginController(activity);
        LoginInfo info = new LoginInfo();
        info.platform = "qq";
        info.gameId = "game-42";
        controller.startLogin(info);
        // Calls onPause and onResume by hand, each right after the Activity's matching step, so
        // the controller goes through one pause-resume cycle before the password is entered.
        host.pause();
        controller.onPause();
        host.resume();
        controller.onResume();
        // A non-empty account and password, so the sign-in succeeds and the record is saved off
        // the main thread; the loop below waits for that.
        controller.loginWithPassword("player1", "secret");
        // Polls up to 500 times at 10 ms each, about 5 s in all. Sleeping lets the save thread
        // work, and idle runs whatever it posted to the main looper, until the Activity finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The label shows the Activity's result code; the outcome itself is the LoginResult under
        // "object". The next line shows the record stored under player1's openid.
        print("LoginController result " + shadowOf(activity).getResultCode(),
                (LoginResult) shadowOf(activity).getResultIntent().getSerializableExtra("object"));
        System.out.println("loadUser(player1): " + database.loadUser("player1"));

        // 3. A login with an account given up front.
        SimpleLoginController simple = new SimpleLoginController(context,
                new AccountInfo("player2", "token2"));
        // Set before startLogin, which reports before it returns (SimpleLoginControllerTest checks
        // this), so the print appears during that call.
        simple.setCallback(new SimpleLoginController.LoginCallback() {
            @Override
            public void onLoginFinished(LoginResult result) {
                print("SimpleLoginController", result);
            }
        });
        // Reuses info, so this login is for the same "qq" game, and player2's record is stored
        // under its own openid beside player1's.
        simple.startLogin(info);

        // 4. The hover ball's position and a game menu entry.
        database.savePosition(120, 340);
        // Gives the last pair saved, here (120, 340); before any save it would be (-1, -1).
        Point position = database.loadPosition();
        System.out.println("loadPosition: " + position.x + ", " + position.y);
        GameMenuInfo menu = new GameMenuInfo();
        menu.reset();
        // Every map uses key (byte) 0, so together they form a single menu entry.
        menu.titleMap.put((byte) 0, "Rank");
        menu.urlMap.put((byte) 0, "https://game.example/rank");
        menu.bitmapMap.put((byte) 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // End stamps are in seconds; this one is 86400 s, one day, past now, so loadMenu keeps the
        // entry. A stamp already past would be dropped.
        menu.endStampMap.put((byte) 0, System.currentTimeMillis() / 1000 + 86400);
        menu.typeMap.put((byte) 0, 1);
        menu.versionMap.put((byte) 0, 3);
        menu.md5 = "menu-md5";
        // Stored under "game-42". Only titles, urls, types, versions, end stamps and md5 are
        // printed; the bitmap and the unfilled nameMap are not.
        database.saveMenu(info.gameId, menu);
        GameMenuInfo loaded = database.loadMenu(info.gameId);
        System.out.println("loadMenu: titles " + loaded.titleMap + ", urls " + loaded.urlMap
                + ", types " + loaded.typeMap + ", versions " + loaded.versionMap
                + ", end stamps " + loaded.endStampMap + ", md5 " + loaded.md5);
        // Releases the singleton's connection at the end of the run.
        database.close();
    }
}
