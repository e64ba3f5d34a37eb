/*
 * Walks a player from the top menu's Story button through story choice (menu 29), character choice
 * (30), profile (33) and chapter page (35) to the start of a scenario (gameMode 5), with the mail
 * screen at menu 15. Every test after the first begins with StorySteps.pastTheTutorial, which
 * starts the prologue, relaunches the app and clears the server's requests, so later request
 * counts cover only the story steps. lastProfileStory reads the newest appli_get_scenario_type
 * request to tell which character's profile opened. carouselStopped polls ViewDlCharaChoice's
 * static isAnimation, so each flick waits for the previous one to settle.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPreferences;
import com.renralia.define.define;
import com.renralia.g.tohik.MainView;
import com.renralia.view.ViewDlCharaChoice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.host.Phone;
import standin.server.GameServer;

/** Issue 4: from the top menu's Story button to the start of a scenario. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {
    /**
     * The address the registration link carries back into the app; the test expects
     * loadMailAddress to return it unchanged.
     */
    private static final String ADDRESS = "hanako@example.com";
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
    public void aNewPlayersFirstStoryStartsFromTheStoryChoice() {
        Journey.toTopMenu(phone);
        StorySteps.startPrologue(phone, server);
        // appli_get_genre is requested only once on the way to the tutorial story choice.
        assertEquals(1, server.requests("appli_get_genre").size());
        // The prologue is scenario 1 under type 99 with set_flag 0; the -1 default makes a missing
        // set_flag fail instead of passing as 0.
        JSONObject check = server.requests("user_play_check").get(0).json;
        assertEquals("1", check.optString("scenario_id"));
        assertEquals(99, check.optInt("gstory_type_id"));
        assertEquals(0, check.optInt("set_flag", -1));
    }

    @Test
    public void theMailGateHoldsTheChapterUntilTheRegistrationMailBringsTheAddress() {
        StorySteps.pastTheTutorial(phone, server, null);
        toAoisChapter();
        // The chapter page is requested for story 1's main route from record 0; the URL is passed
        // as the message so a failure shows it.
        assertTrue(StorySteps.chapterUrl(phone), StorySteps.chapterUrl(phone).contains("gstory_id=1&start_rec=0&route=1&main_flag=1&"));

        // No address yet: the chapter opens the one-time mail screen, not the scenario.
        phone.link(StorySteps.link(phone, "view_id=65&scenario_id=1001"));
        Journey.until(phone, "the mail screen", () -> MainView.menuMode == 15 && Journey.shown(phone, "mailRegist"));
        // No user_play_check has been sent: without an address, the mail gate stops before the
        // server is asked to start the scenario.
        assertEquals(0, server.requests("user_play_check").size());
        // With no mail app on the phone, Yes leaves the game on the mail screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.click("mailRegist");
        Journey.until(phone, "the mailer question", () -> phone.dialog() != null);
        phone.press("positive");
        Journey.until(phone, "the question to close", () -> phone.dialog() == null);
        assertFalse(phone.activity().isFinishing());
        // Checking is switched off again so the second Yes records its SENDTO intent and the app
        // finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        phone.click("mailRegist");
        Journey.until(phone, "the mailer question", () -> phone.dialog() != null);
        phone.press("positive");
        Journey.until(phone, "the app to hand over to the mailer", () -> phone.activity().isFinishing()
                && phone.intents.stream().anyMatch(i -> Intent.ACTION_SENDTO.equals(i.getAction())));
        // The mail intent is searched for from the end, because other intents were sent earlier in
        // the test.
        Intent mail = last(phone.intents, Intent.ACTION_SENDTO);
        assertEquals("mailto:regist@tohik.example", mail.getDataString());
        // The mail body carries the account in encoded form; decodeGetString must turn it back
        // into the player's uid.
        assertEquals(ApiGameData.account, ApiConnectMgr.decodeGetString(mail.getStringExtra(Intent.EXTRA_TEXT)));

        // The registration mail's link brings the address back into the app; now the chapter starts.
        StorySteps.relaunch(phone, GameServer.APP_SCHEME + "://" + ADDRESS);
        assertEquals(ADDRESS, ApiPreferences.loadMailAddress());
        toAoisChapter();
        phone.link(StorySteps.link(phone, "view_id=65&scenario_id=1001"));
        // With the address saved, the same link now reaches the server: scenario 1001 under type 1
        // with set_flag 0.
        Journey.until(phone, "the scenario to start", () -> !server.requests("user_play_check").isEmpty() && MainView.gameMode == 5);
        JSONObject check = server.requests("user_play_check").get(0).json;
        assertEquals("1001", check.optString("scenario_id"));
        assertEquals(1, check.optInt("gstory_type_id"));
        assertEquals(0, check.optInt("set_flag", -1));
    }

    @Test
    public void anUnpaidTypeAsksToBuyItAndSkippingTheMailLeadsToTheTop() {
        StorySteps.pastTheTutorial(phone, server, null);
        StorySteps.toStoryChoice(phone);
        StorySteps.toCharaChoice(phone);
        StorySteps.toProfile(phone);
        // button_another_buy asks for a type not yet bought, so a purchase dialog appears instead
        // of a chapter.
        StorySteps.choose(phone, "button_another_buy");
        Journey.until(phone, "the purchase dialog", () -> phone.dialog() != null && phone.state().contains(define.PURCHASE_MSG));
        assertEquals(33, MainView.menuMode);
        // item_buy_check names the payment id for story 1, type 2, and the player's own uid as
        // dlap_uid.
        GameServer.Request check = server.requests("item_buy_check").get(0);
        assertEquals(server.paymentId(1, 2), check.params.get("product_id"));
        assertEquals(ApiGameData.account, check.params.get("dlap_uid"));
        // Declining the purchase leaves the profile (menu 33) open, with no chapter requested and
        // no WebView created.
        phone.press("negative");
        phone.waitMs(500);
        assertEquals(33, MainView.menuMode);
        assertTrue(server.requests("user_chapter").isEmpty() && phone.webView() == null);

        // The free main story opens its chapter; without an address the mail screen's skip goes to the top menu.
        StorySteps.toChapter(phone, "button_buy");
        phone.link(StorySteps.link(phone, "view_id=65&scenario_id=1001"));
        Journey.until(phone, "the mail screen", () -> MainView.menuMode == 15 && Journey.shown(phone, "notMailRegist"));
        phone.click("notMailRegist");
        Journey.until(phone, "the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_story"));
        assertEquals(0, server.requests("user_play_check").size());
        // Skipping the mail screen saves nothing, so the stored address stays empty.
        assertEquals("", ApiPreferences.loadMailAddress());
    }

    @Test
    public void theCarouselFollowsTheCharactersSortNumbers() throws Exception {
        // Ren first, then Kai, Aoi and Sora.
        JSONArray stories = server.catalogue().getJSONArray("genres").getJSONObject(0).getJSONArray("stories");
        // sort[i] goes to stories[i], so with {3, 1, 2, 4} the order is index 1, 2, 0, 3, and the
        // profiles opened ask for types 2, 3 and then 1.
        int[] sort = {3, 1, 2, 4};
        for (int i = 0; i < 4; i++) {
            // The catalogue is edited in place; the edits at the end take effect when the
            // character choice reopens, so it is read again on each visit.
            stories.getJSONObject(i).put("sort_number", sort[i]);
        }
        StorySteps.pastTheTutorial(phone, server, null);
        StorySteps.toStoryChoice(phone);
        StorySteps.toCharaChoice(phone);
        StorySteps.toProfile(phone);
        assertEquals(2, lastProfileStory());
        phone.click("button_back");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        // A flick to the right brings the next in sort order to the front.
        phone.flick(100, 480, 440, 480);
        carouselStopped();
        StorySteps.toProfile(phone);
        assertEquals(3, lastProfileStory());
        phone.click("button_back");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        // Back on this screen the carousel starts again from sort 1; a flick to the left brings the last to the front:
        // Sora, not delivered yet, whose buttons are off. One more brings Aoi.
        phone.flick(440, 480, 100, 480);
        carouselStopped();
        // The last character in sort order is not delivered yet, so her select button is disabled;
        // one more flick to the left reaches a selectable one.
        assertFalse(phone.find("button_select_story").isEnabled());
        phone.flick(440, 480, 100, 480);
        carouselStopped();
        assertTrue(phone.find("button_select_story").isEnabled());
        StorySteps.toProfile(phone);
        assertEquals(1, lastProfileStory());
        // With Sora first in sort order, her buttons are off from the start, before any flick.
        stories.getJSONObject(1).put("sort_number", 4);
        stories.getJSONObject(3).put("sort_number", 1);
        phone.click("button_back");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        assertFalse(phone.find("button_select_story").isEnabled());
    }

    @Test
    public void chapterLinksAndBackLeadWhereTheySay() {
        StorySteps.pastTheTutorial(phone, server, null);
        toAoisChapter();
        // view_id=68: another character's profile.
        phone.link(StorySteps.link(phone, "view_id=68&m_gstory_type_id=2"));
        StorySteps.profileShown(phone);
        assertEquals(2, lastProfileStory());
        phone.click("button_back");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        StorySteps.toProfile(phone);
        assertEquals(1, lastProfileStory());
        StorySteps.toChapter(phone, "button_buy");
        // view_id=67: character choice.
        phone.link(StorySteps.link(phone, "view_id=67"));
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        StorySteps.toProfile(phone);
        StorySteps.toChapter(phone, "button_buy");
        // Back: chapter → profile → character choice → story choice → top menu.
        phone.back();
        StorySteps.profileShown(phone);
        assertEquals(1, lastProfileStory());
        phone.click("button_back");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story"));
        phone.click("button_back");
        Journey.until(phone, "the story choice", () -> MainView.menuMode == 29 && Journey.shown(phone, "buttonReturn"));
        phone.click("buttonReturn");
        Journey.until(phone, "the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_story"));
    }

    /**
     * Goes from the top menu to the front character's chapter through the free button_buy.
     */
    private void toAoisChapter() {
        StorySteps.toStoryChoice(phone);
        StorySteps.toCharaChoice(phone);
        StorySteps.toProfile(phone);
        StorySteps.toChapter(phone, "button_buy");
    }

    /** The story whose types the last profile asked for. */
    /** A flick turns the carousel; the next flick counts only once it has stopped. */
    private void carouselStopped() {
        // isAnimation is reached through reflection, so renaming it in ViewDlCharaChoice breaks
        // this only at run time.
        Journey.until(phone, "the carousel to stop", () -> !(Boolean) ReflectionHelpers.callStaticMethod(ViewDlCharaChoice.class, "isAnimation"));
    }

    private int lastProfileStory() {
        // The newest request is used because each opened profile asks again; with no request at
        // all, get(-1) throws.
        List<GameServer.Request> asked = server.requests("appli_get_scenario_type");
        return asked.get(asked.size() - 1).json.optInt("gstory_type_id");
    }

    private static Intent last(List<Intent> intents, String action) {
        // Searches from the end so the newest intent with that action wins; if none matches, the
        // AssertionError names the action.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        throw new AssertionError("no " + action + " intent");
    }
}
