/*
 * Checks the game's start from the first launch: sign-up of a new player, name checks, fetching
 * only changed files on a later start, and how connection failures end in the app closing. Each
 * test drives the phone through Journey's steps and stops the simulated server where a failure is
 * wanted. It then reads both the screens shown and the requests the server recorded. A finishing
 * activity together with MainView.gameMode 15 is taken as the app having closed.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPreferences;
import com.renralia.define.define;
import com.renralia.g.tohik.MainView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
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
    public void newPlayerReachesTheTopMenu() {
        Journey.toTopMenu(phone);
        // The first recorded intent is the browser opened for the install-conversion page during
        // the first launch.
        Intent browser = phone.intents.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/ad_install_conversion.cgi?ada="));
        String uid = ApiGameData.account;
        assertTrue(server.userIds().contains(uid));
        // One user creation and one fetch of bgm01.mp3 show that sign-up and the first download
        // each ran once.
        assertEquals(1, server.requests("user_id_create").size());
        assertEquals(1, server.requests("/init/bgm01.mp3").size());
        // The name comes back decoded at the next start.
        ApiGameData.last_name = "";
        // Clearing last_name first makes the assertion depend only on what loadPlayName reads
        // back.
        ApiPreferences.loadPlayName();
        assertEquals("山田", ApiGameData.last_name);
        assertEquals("花子", ApiGameData.first_name);
    }

    @Test
    public void signUpRefusesEmptyAndOverlongNames() {
        Journey.toDownloadDialog(phone);
        phone.press("positive");
        Journey.until(phone, "the name sign-up", () -> MainView.menuMode == 31 && Journey.shown(phone, "editTextLastName"));
        // An empty first name and a six-character last name are each refused with
        // NAME_CHARACTER_ERROR, leaving the sign-up screen (menuMode 31); a five-character last
        // name then passes.
        for (String[] name : new String[][] {{"山田", ""}, {"山田太郎花子", "花"}}) {
            Journey.signUp(phone, name[0], name[1]);
            assertTrue(phone.state(), phone.state().contains(define.NAME_CHARACTER_ERROR));
            phone.press("positive");
            phone.waitMs(300);
            assertEquals(31, MainView.menuMode);
        }
        Journey.signUp(phone, "山田太郎花", "花");
        Journey.until(phone, "the top menu", () -> MainView.menuMode == 0);
        assertEquals("山田太郎花", ApiGameData.last_name);
    }

    @Test
    public void laterStartFetchesOnlyNewerFiles() {
        Journey.toTopMenu(phone);
        // The phone quits and one file's version is bumped before the later start; clearing
        // requests makes only this start's downloads count.
        phone.quit();
        server.bumpFileVersion("se_02.ogg");
        server.clearRequests();
        Journey.toTitleScreen(phone);
        phone.tap(270, 480);
        Journey.until(phone, "the top menu", () -> MainView.gameMode == 4 && MainView.menuMode == 0 && Journey.shown(phone, "button_top_option"));
        // One download-list request and exactly one file fetched, the bumped se_02.ogg.
        assertEquals(1, server.requests("appli_download_list").size());
        List<GameServer.Request> files = server.requests("/init/");
        assertEquals(1, files.size());
        assertTrue(files.get(0).path.endsWith("/init/se_02.ogg"));

        // With the server gone, back on the final connection error closes the app as its button does.
        server.stop();
        StorySteps.choose(phone, "tuto_button_top_story");
        // The loop runs for attempts 1 and 2, answering yes to each retry question; the final
        // CONNECT_ERROR follows.
        for (int attempt = 1; attempt < 3; attempt++) {
            Journey.until(phone, "the retry dialog", () -> phone.state().contains(define.CONNECT_RETRY + "("));
            phone.press(define.COMMON_YES);
        }
        Journey.until(phone, "the final error", () -> phone.state().contains(define.CONNECT_ERROR + "("));
        phone.back();
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing() && MainView.gameMode == 15);
    }

    @Test
    public void declinedDownloadAsksToRestartAgainAfterBack() {
        Journey.toDownloadDialog(phone);
        phone.press("negative");
        Journey.until(phone, "the restart dialog", () -> MainView.menuMode == 10 && phone.dialog() != null);
        // Back dismisses the restart dialog, but the dialog shows again; its positive button then
        // closes the app.
        phone.back();
        Journey.until(phone, "the restart dialog again", () -> phone.dialog() != null);
        phone.press("positive");
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing());
    }

    @Test
    public void failedDownloadListAsksToRetryThenClosesTheApp() {
        Journey.toDownloadDialog(phone);
        server.stop();
        phone.press("positive");
        for (int attempt = 1; attempt < 3; attempt++) {
            // Each retry question carries code 3033 and the final error 2033; both are matched as
            // text in the phone's state.
            Journey.until(phone, "the retry dialog", () -> phone.state().contains(define.CONNECT_RETRY + "(3033)"));
            phone.press(define.COMMON_YES);
        }
        Journey.until(phone, "the final error", () -> phone.state().contains(define.CONNECT_ERROR + "(2033)"));
        phone.press(define.COMMON_YES);
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing());
        // gameMode 15 is checked after the activity is seen finishing.
        assertEquals(15, MainView.gameMode);
    }

    @Test
    public void backOnTheRetryQuestionGivesUpAndClosesTheApp() {
        Journey.toDownloadDialog(phone);
        server.stop();
        phone.press("positive");
        Journey.until(phone, "the retry dialog", () -> phone.state().contains(define.CONNECT_RETRY + "(3033)"));
        // Back on the first retry question gives up at once, with no second retry.
        phone.back();
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing() && MainView.gameMode == 15);
    }
}
