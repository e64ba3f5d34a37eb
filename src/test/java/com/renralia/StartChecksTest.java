/*
 * Drives the app through three start-up checks on a simulated phone and checks each outcome
 * against the requests the local game server records. Each test gets a fresh server from
 * Journey.server() in setUp, and tearDown quits the phone, so dialogs and requests do not carry
 * over between tests. The forced-update test reaches the title screen before it raises the
 * server's update flag. The storage test registers low free space before launching. The
 * server-choice test launches three times through chooseAndStart, which clears the recorded
 * requests just before pressing a chooser button, so each run's requests are counted on their own.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.renralia.api.ApiGameData;
import com.renralia.define.define;
import com.renralia.g.tohik.MainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import standin.host.Phone;
import standin.server.GameServer;

/** What the start checks before the game: a forced update, free storage, and (debug build) which server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChecksTest {
    private final Phone phone = new Phone();
    private GameServer server;

    @Before
    public void setUp() {
        server = Journey.server();
    }

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void forcedUpdateOpensTheStorePageAndCloses() {
        Journey.toTopMenu(phone);
        Journey.toTitleScreen(phone);
        // The flag is raised only once the title screen shows, so every journey step before it
        // runs with no update pending.
        GameServer.setUpdateFlag(1); // a newer version is out
        phone.tap(270, 480);
        // Behind the dialog the start goes on: its file check ends at the top menu.
        Journey.until(phone, "the update dialog over the top menu",
                () -> MainView.gameMode == 4 && MainView.menuMode == 0 && phone.state().contains(define.FORCEUPDATE_MSG));
        // A non-cancelable dialog cannot be dismissed with back or an outside tap, so its neutral
        // button is the only way on.
        assertFalse(shadowOf(phone.dialog()).isCancelable());
        phone.press("neutral");
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing());
        phone.waitMs(100);
        // The store intent is taken as the last one sent, because earlier journey steps may
        // already have sent others.
        Intent store = phone.intents.get(phone.intents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(define.jumpForceUpdateURL, store.getDataString());
    }

    @Test
    public void lowStorageWarnsThenGoesOn() {
        // 8 MB free, under the 50 MB the start asks for.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 2_000, 2_000);
        Journey.launch(phone, null);
        Journey.until(phone, "the storage warning", () -> phone.state().contains(define.CONNECT_MEMORY_CHECK));
        // The storage warning is expected while gameMode is 19, not in any later mode.
        assertEquals(19, MainView.gameMode);
        phone.press("positive");
        Journey.until(phone, "the first launch to go on", () -> phone.activity().isFinishing());
        // After positive, the first launch goes on and exactly one user_id_create reaches the
        // server, so the warning neither blocks nor repeats account creation.
        assertEquals(1, server.requests("user_id_create").size());
    }

    @Test
    public void eachServerChoiceUsesItsOwnUrlsAndUid() {
        // negative picks the test server: every request path must then start with /test/, and the
        // first intent's URL points under /test/adv/.
        chooseAndStart("negative");
        assertEquals("http://127.0.0.1:8765/test/tohik/renralia", define.URL_DOMAIN);
        assertFalse(server.requests().isEmpty());
        for (GameServer.Request r : server.requests()) {
            assertTrue(r.path, r.path.startsWith("/test/"));
        }
        assertTrue(phone.intents.get(0).getDataString().startsWith("http://127.0.0.1:8765/test/adv/"));
        String testUid = ApiGameData.account;

        // positive picks production: no path may start with /test/, and its own user_id_create
        // makes a uid different from the test one.
        chooseAndStart("positive");
        assertEquals("http://127.0.0.1:8765/tohik/renralia", define.URL_DOMAIN);
        for (GameServer.Request r : server.requests()) {
            assertFalse(r.path, r.path.startsWith("/test/"));
        }
        String productionUid = ApiGameData.account;
        assertNotEquals(testUid, productionUid);
        assertEquals(1, server.requests("user_id_create").size());

        // Choosing test again brings back the uid from the first run with no new user_id_create,
        // so each server choice keeps its own account.
        chooseAndStart("negative");
        assertEquals(testUid, ApiGameData.account);
        assertTrue(server.requests("user_id_create").isEmpty());
    }

    /** Launches, takes that chooser button and runs until the start has finished its requests. */
    private void chooseAndStart(String button) {
        phone.launch(null);
        Journey.until(phone, "the server chooser", () -> phone.dialog() != null);
        server.clearRequests();
        phone.press(button);
        // The start counts as finished when the activity is finishing or gameMode reaches 17, and
        // waitMs(100) lets trailing requests arrive before the caller reads them.
        Journey.until(phone, "the start", () -> phone.activity().isFinishing() || MainView.gameMode == 17);
        phone.waitMs(100);
    }
}
