package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiScriptGameData;
import com.renralia.define.define;
import com.renralia.effect.EffectBlinkImages;
import com.renralia.g.tohik.MainView;
import com.renralia.view.ViewGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.host.Phone;
import standin.server.GameServer;

/** A scenario started from a link plays to its end; the in-game menu and the ends of a route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    private final Phone phone = new Phone();
    private GameServer server;
    /** "sheet-text" of every text seen while tapping. */
    private final Set<String> seen = new LinkedHashSet<>();

    @Before
    public void setUp() {
        server = Journey.server();
    }

    @After
    public void tearDown() {
        phone.quit();
    }

    /** Starts a scenario as the chapter page's link does, and waits for its first text. */
    private void start(String scenarioId) {
        Journey.launch(phone, "tohikapp://view_id=65&scenario_id=" + scenarioId);
        playing(scenarioId);
    }

    private void playing(String scenarioId) {
        Journey.until(phone, "scenario " + scenarioId + " to play", () -> MainView.gameMode == 5
                && ApiScriptGameData.is_play_flag && scenarioId.equals(ApiGameData.app_name)
                && Journey.shown(phone, "MainGameimageButton1"));
    }

    /** Taps the text window (each tap completes the line, then advances) until the condition holds. */
    private void tapUntil(String what, BooleanSupplier condition) {
        for (int t = 0; t < 400 && !condition.getAsBoolean(); t++) {
            if (MainView.gameMode == 5 && ApiScriptGameData.is_play_flag) {
                seen.add(ApiScriptGameData.sptGameTextNo + "-" + ApiScriptGameData.sptScnarioTextNo);
                phone.tap(270, 700);
            }
            phone.waitMs(150);
        }
        Journey.until(phone, what, condition);
    }

    private static boolean choosing() {
        return ViewGame.isGameStatus(ApiScriptGameData.GAME_SELECT_BIT) && ApiScriptGameData.noSelect;
    }

    /** Taps the choice box at this row once the boxes have slid in. */
    private void choose(int row) {
        Journey.until(phone, "the choices", PlayTest::choosing);
        int x = ApiScriptGameData.select_xpos + ApiScriptGameData.select_bmp_x / 2;
        int y = ApiScriptGameData.select_ypos + (ApiScriptGameData.select_bmp_y + ApiScriptGameData.select_yspace) * row
                + ApiScriptGameData.select_bmp_y / 2;
        phone.tap(x, y);
    }

    private JSONObject lastPlayCheck() {
        List<GameServer.Request> checks = server.requests("user_play_check");
        return checks.get(checks.size() - 1).json;
    }

    @Test
    public void playsAServedScenarioThroughAChoiceToTheNextOne() throws Exception {
        Journey.toTopMenu(phone);
        start("1001");
        assertEquals(0, lastPlayCheck().getInt("set_flag"));
        assertEquals("春の朝。桜並木の坂道を歩いていく。", ApiScriptGameData.current_scenario_text);

        tapUntil("the choice after text 4 of sheet 2", PlayTest::choosing);
        choose(1);
        tapUntil("the next scenario", () -> "1002".equals(ApiGameData.app_name) && MainView.gameMode == 5
                && ApiScriptGameData.is_play_flag);

        // The second choice jumps to text 6 of its sheet and then to sheet 4, not to what follows.
        assertTrue(seen.toString(), seen.contains("2-5") && seen.contains("4-0"));
        assertFalse(seen.toString(), seen.contains("2-4") || seen.contains("3-0"));
        JSONObject end = lastPlayCheck();
        assertEquals(1, end.getInt("set_flag"));
        assertEquals("1001", end.getString("scenario_id"));
        assertEquals("2", end.getJSONObject("choice_answer").getString("2"));
        assertEquals(1, server.requests("/1002.dat").size());
        assertEquals("翌朝。いつもの坂道。", ApiScriptGameData.current_scenario_text);
        assertEquals(1, server.userState(ApiGameData.account).getJSONObject("progress").getInt("1-1"));
    }

    @Test
    public void logPagesAutoAndFastForwardAndTheEndsOfARoute() throws Exception {
        Journey.toTopMenu(phone);
        start("1");
        // The log on the first text: its one page shows that text.
        phone.click("MainGameimageButton1");
        Journey.until(phone, "the game menu", () -> Journey.shown(phone, "GameMenuimageButton2"));
        phone.click("GameMenuimageButton2");
        Journey.until(phone, "the log's one page", () -> ApiMenuData.history_flag
                && ApiScriptGameData.currentScenarioText == ApiScriptGameData.game_currentScenarioText);
        assertEquals(0, ApiMenuData.hist_pager_count);
        phone.tap(480, 100);
        Journey.until(phone, "the game menu again", () -> Journey.shown(phone, "GameMenuimageButton5"));
        phone.click("GameMenuimageButton5");
        playing("1");
        tapUntil("the second sheet", () -> ApiScriptGameData.sptGameTextNo == 2 && ApiScriptGameData.sptTextLine == 1);

        // The log: one page per text, opened at the newest, paged back with the left arrow and forward with the right.
        phone.click("MainGameimageButton1");
        Journey.until(phone, "the game menu", () -> Journey.shown(phone, "GameMenuimageButton2"));
        phone.click("GameMenuimageButton2");
        Journey.until(phone, "the log", () -> ApiMenuData.history_flag);
        assertEquals(1, ApiMenuData.hist_pager_count);
        assertEquals(1, ApiMenuData.hist_vector_idx);
        for (int[] tap : new int[][] {{40, 0}, {40, 0}, {500, 1}, {500, 1}}) {
            phone.tap(tap[0], 300);
            phone.waitMs(100);
            assertEquals(tap[1], ApiMenuData.hist_vector_idx);
        }
        phone.tap(480, 100); // the log's close button, below where the game's menu button sits
        Journey.until(phone, "the game menu again", () -> Journey.shown(phone, "GameMenuimageButton3"));

        // Fast-forward plays the rest of the prologue without a tap; its end brings the clear scenario.
        phone.click("GameMenuimageButton3");
        Journey.until(phone, "the settings", () -> Journey.shown(phone, "GameSettingimageButton4"));
        phone.click("GameSettingimageButton4");
        assertNotNull(EffectBlinkImages.img_skip);
        playing("0"); // without a tap
        JSONObject end = lastPlayCheck();
        assertEquals(1, end.getInt("set_flag"));
        assertEquals("1", end.getString("scenario_id"));
        assertEquals(1, server.requests("/script/0/1/0.dat").size());

        // The clear scenario of the prologue ends in the character choice (root clear).
        tapUntil("the character choice", () -> MainView.gameMode == 4 && MainView.menuMode == 30);
        assertEquals("0", lastPlayCheck().getString("scenario_id"));

        // Auto at normal speed plays an extra story to its end and its clear scenario; story clear goes to the top.
        start("401002");
        phone.click("MainGameimageButton1");
        Journey.until(phone, "the game menu", () -> Journey.shown(phone, "GameMenuimageButton3"));
        phone.click("GameMenuimageButton3");
        Journey.until(phone, "the settings", () -> Journey.shown(phone, "GameSettingimageButton3"));
        phone.click("GameSettingimageButton3");
        Journey.until(phone, "auto", () -> ApiGameData.ThrowTextFlg && ApiScriptGameData.is_play_flag);
        assertEquals(1, ApiGameData.op_msg_speed);
        playing("0");
        Journey.until(phone, "the top", () -> MainView.gameMode == 4 && MainView.menuMode == 0);
        assertEquals(2, server.requests("/script/0/1/0.dat").size());
    }

    @Test
    public void anUpwardScrollReachesTheTopAndADamagedScenarioPlaysNothing() throws Exception {
        server.catalogue().put("scenarios", new JSONObject("{'1001':{'app_name':'1001','table':'30','view_names':['[USER_FIRST_NAME]'],"
                + "'images':{'bg01a.png':{},'bg01b.png':{}},"
                + "'sheets':[{'no':'1','next_no':'','texts':[{'text':'[0]空を見上げながら歩いていく。','backImg':'bg01a.png','scroll':'T-B'}]}]}}"));
        Journey.toTopMenu(phone);
        start("1001");
        // The background scrolls up to the top edge, not to a choice box's height short of it.
        Journey.until(phone, "the scroll's last steps", () -> 0 < ApiScriptGameData.backImgY
                && ApiScriptGameData.backImgY < (int) (ApiScriptGameData.bmp_select.getHeight() * ApiPackageMgr.getMainView().gra.dSizeY));

        // A scenario file damaged on its way shows the error and plays nothing; back closes the app as OK does.
        server.catalogue().put("damaged_scripts", new JSONObject().put("1001", 10));
        Journey.launch(phone, "tohikapp://view_id=65&scenario_id=1001");
        Journey.until(phone, "the error", () -> phone.state().contains(define.APPLI_ERROR + "(1025)"));
        phone.back();
        Journey.until(phone, "the app to close", () -> phone.activity().isFinishing() && MainView.gameMode == 15);
        assertFalse(ApiScriptGameData.is_play_flag);
    }
}
