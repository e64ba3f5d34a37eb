/*
 * Checks how links opened with the tohikapp scheme steer the game. Each test first runs the
 * install's first launch. It then either launches through a link and waits for the screen that
 * link should reach, or, in viewIdRoutingTable, replaces the game activity's intent and calls the
 * routing step directly to read the gameMode and menuMode it sets. The mail test uses phone.launch
 * instead of Journey.launch, so the address popup can be inspected before the server chooser is
 * answered.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.debug.DebugChangeActualTest;
import com.renralia.g.tohik.MainView;
import com.renralia.view.ViewWebSite;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Phone;
import standin.server.GameServer;

/** Links that open the app (tohikapp://…): view_id routes and the mail address link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {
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
    public void linksOpenTheTopMenuTheCancelPageAndAScenario() {
        Journey.firstLaunch(phone);
        Journey.launch(phone, "tohikapp://view_id=4");
        // view_id=4 ends at gameMode 4 with menuMode 0 and the option button visible, and sets
        // showNewsFlag.
        Journey.until(phone, "the top menu", () -> MainView.gameMode == 4 && MainView.menuMode == 0 && Journey.shown(phone, "button_top_option"));
        assertTrue(ApiGameData.showNewsFlag);

        Journey.launch(phone, "tohikapp://view_id=40");
        Journey.until(phone, "the mail-magazine cancel page", () -> phone.activity() instanceof ViewWebSite && phone.webView() != null);
        // The web view must have loaded the cancel URL that ApiDlConnectData holds.
        assertEquals(ApiDlConnectData.url_mailmag_cancel, shadowOf(phone.webView()).getLastLoadedUrl());

        // Clearing requests here means the play check found next comes from this link, not from an
        // earlier start.
        server.clearRequests();
        Journey.launch(phone, "tohikapp://view_id=65&app_name=1001");
        Journey.until(phone, "the scenario's start", () -> !server.requests("user_play_check").isEmpty());
        JSONObject start = server.requests("user_play_check").get(0).json;
        assertEquals("1001", start.optString("scenario_id"));
        // optInt's default of -1 makes a missing set_flag fail instead of passing as 0.
        assertEquals(0, start.optInt("set_flag", -1));
        // Let the scenario's loading end and stop the game loop, so none of it runs on into the next test.
        Journey.until(phone, "the scenario to be ready", () -> MainView.gameMode == 5);
        phone.stopRenderThread();
        Journey.until(phone, "the game loop to stop", () -> !ApiPackageMgr.getMainView().th.isAlive());
    }

    /** The routing the chooser's button runs (DebugChangeActualTest.setConnectUrl), with the intent a link starts. */
    @Test
    public void viewIdRoutingTable() {
        Journey.firstLaunch(phone);
        // Launching without data and stopping the render thread at the opening movie means only
        // the route calls below change the static modes that are read.
        Journey.launch(phone, null);
        Journey.until(phone, "the opening movie", () -> MainView.gameMode == 17);
        phone.stopRenderThread();
        Journey.until(phone, "the game loop to stop", () -> !ApiPackageMgr.getMainView().th.isAlive());
        // Kept to check that a start with no link reloads this same uid.
        String account = ApiGameData.account;
        // data, gameMode, menuMode after routing (-1: left as it was)
        Object[][] table = {
            {"tohikapp://view_id=4", 4, 0},
            {"tohikapp://view_id=100", 4, 0},
            {"tohikapp://view_id=5?login_id=abc", 13, 9},
            {"tohikapp://view_id=20&genre_id=2", 4, 6},
            {"tohikapp://view_id=26", 4, 20},
            {"tohikapp://view_id=40", 11, -1},
            {"tohikapp://view_id=65&app_name=1001", 6, -1},
            {"tohikapp://view_id=66", 17, 0},
            {"tohikapp://view_id=99", 19, -1},
            {null, 19, -1},
        };
        // route resets both modes to -1 before routing, so a -1 expectation passes only if routing
        // wrote nothing; showNewsFlag must be set exactly when the row has data. view_id=100 is
        // expected to reach the same modes as 4.
        for (Object[] row : table) {
            String data = (String) row[0];
            route(data);
            assertEquals(data, row[1], MainView.gameMode);
            assertEquals(data, row[2], MainView.menuMode);
            assertEquals(data, data != null, ApiGameData.showNewsFlag);
        }
        // For view_id=12 only menuMode 0 is checked; its gameMode is not asserted.
        route("tohikapp://view_id=12");
        assertEquals(0, MainView.menuMode);

        // view_id 6 stores the uid it carries, which the next start reads.
        assertEquals(account, routeAndReloadAccount(null));
        // Routing view_id 6 also ends at gameMode 13 with menuMode 4, as the next two assertions
        // check.
        assertEquals("5550001", routeAndReloadAccount("tohikapp://view_id=6&dlap_uid=5550001"));
        assertEquals(13, MainView.gameMode);
        assertEquals(4, MainView.menuMode);
    }

    @Test
    public void mailLinkSavesAnAddressOnlyWhenItHasAnAt() {
        Journey.firstLaunch(phone);
        // phone.launch is used here so the chooser is not answered before the popup can be read.
        phone.launch("tohikapp://hanako@example.com");
        AlertDialog popup = dialogSaying("hanako@example.com");
        // The title and message are both matched, and the address is already saved while the popup
        // shows.
        assertEquals("メールアドレス登録完了", String.valueOf(shadowOf(popup).getTitle()));
        assertEquals("hanako@example.com", ApiPreferences.loadMailAddress());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // then the usual start
        Journey.until(phone, "the server chooser", () -> phone.dialog() != null && phone.dialog() != popup);
        phone.press("positive");
        Journey.until(phone, "the opening movie", () -> MainView.gameMode == 17);

        // A link without an @ shows no address popup and leaves the saved address as it was.
        phone.launch("tohikapp://hanako.example.com");
        Journey.until(phone, "the server chooser", () -> phone.dialog() != null && phone.dialog() != popup);
        assertNull(dialogSaying("hanako.example.com"));
        assertEquals("hanako@example.com", ApiPreferences.loadMailAddress());
        phone.press("positive");
    }

    private static AlertDialog dialogSaying(String message) {
        // Searches every dialog Robolectric has recorded as shown, not only the current one, and
        // returns null when no AlertDialog has this exact message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private void route(String data) {
        // A null data gives a plain ACTION_MAIN intent, as a launcher start would; otherwise
        // ACTION_VIEW carries the link.
        Intent intent = data == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        ApiPackageMgr.getAppKoiGame().setIntent(intent);
        MainView.gameMode = -1;
        MainView.menuMode = -1;
        // setConnectUrl(0) runs the routing that the chooser's button runs, reading the intent set
        // just above.
        DebugChangeActualTest.setConnectUrl(0);
    }

    private String routeAndReloadAccount(String data) {
        route(data);
        // account is cleared first, so the value returned can only come from what loadAplUid reads
        // from preferences.
        ApiGameData.account = null;
        ApiPreferences.loadAplUid();
        return ApiGameData.account;
    }
}
