/*
 * Walks a player from story choice to the extra-story list, a story's introduction and its scene
 * page, against the simulated server's catalogue and purchases. Screens are recognised by
 * MainView.menuMode together with a visible view: 39 for the list, 42 for the introduction and 41
 * for the scene page. listShown, introductionShown and scenePageShown wrap those waits. Slot
 * images are compared with bitmaps loaded by file name, and the page arrows are found by view tag.
 * Tests that need the free story to play pass MAIL_LINK to the tutorial step; without it, reading
 * the free story leads to the mail screen.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGameData;
import com.renralia.define.define;
import com.renralia.g.tohik.MainView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;
import standin.server.GameServer;

/** Issue 6: from story choice's sub-story tab to the extra-story list, a story's introduction and its scene page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtraStoryTest {
    /**
     * A mail link built on the server's app scheme; passed to pastTheTutorial, it gives the player
     * a stored address before the story list is reached.
     */
    private static final String MAIL_LINK = GameServer.APP_SCHEME + "://hanako@example.com";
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
    public void aFreeExtraStoryStartsFromTheSubStoryTab() {
        StorySteps.pastTheTutorial(phone, server, MAIL_LINK);
        toExtraList();
        phone.click("button_story1");
        introductionShown();
        StorySteps.choose(phone, "button_read_story");
        Journey.until(phone, "the extra story to start", () -> !server.requests("user_play_check").isEmpty() && MainView.gameMode == 5);
        // The first-scenario request and the play check both name story type 401, with scenario id
        // 401001 and set_flag 0; the -1 default makes a missing flag fail.
        assertEquals(401, server.requests("get_first_scenario_id").get(0).json.optInt("gstory_type_id"));
        JSONObject check = server.requests("user_play_check").get(0).json;
        assertEquals("401001", check.optString("scenario_id"));
        assertEquals(401, check.optInt("gstory_type_id"));
        assertEquals(0, check.optInt("set_flag", -1));
    }

    @Test
    public void theListPagesThroughTheStoriesAndMarksThePaidOnes() {
        StorySteps.pastTheTutorial(phone, server, null);
        toExtraList();
        // Page 1: stories 401 (free, so paid) to 408, and only the right arrow.
        assertSlot(1, "button_select_s4_01_paid.png");
        assertSlot(2, "button_select_s4_02.png");
        assertSlot(8, "button_select_s4_08.png");
        // The first page shows no left arrow.
        assertFalse(arrowShown("pager_left"));
        pageTo("pager_right");
        // Page 2: 409, then 410 (not shown yet) and empty slots, none of them to be picked; only the left arrow.
        assertSlot(1, "button_select_s4_09.png");
        // On page 2, slots 2 to 8 must not be clickable, whether they show story 410 or nothing.
        for (int slot = 2; slot <= 8; slot++) {
            assertFalse("slot " + slot, button(slot).isClickable());
        }
        assertFalse(arrowShown("pager_right"));
        // Paging left and then right checks that page 1 is rebuilt with the paid image, and
        // returns to page 2.
        pageTo("pager_left");
        assertSlot(1, "button_select_s4_01_paid.png");
        pageTo("pager_right");
        phone.click("button_story1");
        introductionShown();
        // Slot 1 of page 2 is story 409, and its first-scenario request is the first such request
        // in this test.
        assertEquals(409, ApiGameData.gstory_type_id);
        assertEquals(409, server.requests("get_first_scenario_id").get(0).json.optInt("gstory_type_id"));

        // Back to the list, the free story without a stored address: the one-time mail screen instead of the story.
        phone.click("returnButton");
        listShown();
        phone.click("button_story1");
        introductionShown();
        StorySteps.choose(phone, "button_read_story");
        Journey.until(phone, "the mail screen", () -> MainView.menuMode == 15 && Journey.shown(phone, "mailRegist"));
        // No play check reached the server, so the story did not start.
        assertTrue(server.requests("user_play_check").isEmpty());
    }

    @Test
    public void onlyABoughtStoryOpensItsScenesAndAnUnboughtOneAsksToBuy() {
        StorySteps.pastTheTutorial(phone, server, MAIL_LINK);
        // Recording a purchase of story 403 before the list loads makes its slot show the paid
        // image.
        server.recordPurchase(ApiGameData.account, server.paymentId(403, 1));
        toExtraList();
        assertSlot(2, "button_select_s4_02.png");
        assertSlot(3, "button_select_s4_03_paid.png");

        // 402 is not bought: no scene list, and reading it asks to buy it.
        phone.click("button_story2");
        introductionShown();
        // The scene list button is disabled for a story that has not been bought.
        assertFalse(phone.find("button_show_scene_list").isEnabled());
        StorySteps.choose(phone, "button_read_story");
        Journey.until(phone, "the purchase dialog", () -> phone.dialog() != null && phone.state().contains(define.PURCHASE_MSG));
        // last takes the newest item_buy_check request, which must carry 402's payment id.
        assertEquals(server.paymentId(402, 1), last("item_buy_check").params.get("product_id"));
        // Declining is followed by a half-second wait; the introduction must still be showing
        // (menuMode 42), with no scene list or play request sent.
        phone.press("negative");
        phone.waitMs(500);
        assertEquals(42, MainView.menuMode);
        assertTrue(server.requests("user_scene_list").isEmpty() && server.requests("user_play_check").isEmpty());

        // 403 is bought: its scene page, left by the back key and by the page's own link, and then it starts.
        phone.click("returnButton");
        listShown();
        phone.click("button_story3");
        introductionShown();
        StorySteps.choose(phone, "button_show_scene_list");
        scenePageShown(403);
        // The back key returns to the introduction without finishing the activity.
        phone.back();
        introductionShown();
        assertFalse(phone.activity().isFinishing());
        StorySteps.choose(phone, "button_show_scene_list");
        scenePageShown(403);
        // The page's view_id=69 link also leads back to the introduction.
        phone.link(StorySteps.link(phone, "view_id=69"));
        introductionShown();
        StorySteps.choose(phone, "button_read_story");
        Journey.until(phone, "the extra story to start", () -> !server.requests("user_play_check").isEmpty() && MainView.gameMode == 5);
        assertEquals("403001", server.requests("user_play_check").get(0).json.optString("scenario_id"));
    }

    /** Top menu → story choice → its sub-story tab → the tab's story list button → the extra-story list (menu 39). */
    private void toExtraList() {
        StorySteps.toStoryChoice(phone);
        phone.click("substory_s1");
        Journey.until(phone, "the sub-story tab", () -> ApiGameData.genre_id == 4 && Journey.shown(phone, "substory_s4")
                && Journey.shown(phone, "button_cate_charachoice"));
        StorySteps.choose(phone, "button_cate_charachoice");
        listShown();
    }

    private void listShown() {
        Journey.until(phone, "the extra-story list", () -> MainView.menuMode == 39 && Journey.shown(phone, "button_story8")
                && phone.dialog() == null);
        phone.waitMs(100); // the slots' images are set by a runnable the screen posts last
    }

    private void introductionShown() {
        Journey.until(phone, "the story introduction", () -> MainView.menuMode == 42 && Journey.shown(phone, "button_read_story")
                && phone.dialog() == null);
    }

    private void scenePageShown(int story) {
        Journey.until(phone, "the scene page", () -> MainView.menuMode == 41 && phone.webView() != null);
        String url = shadowOf(phone.webView()).getLastLoadedUrl();
        // The scene page's URL must name the account and carry the story type as gstory_id.
        assertTrue(url, url.contains("/user_scene_list.cgi?dlap_uid=" + ApiGameData.account + "&gstory_id=" + story));
    }

    private ImageView button(int slot) {
        return (ImageView) phone.find("button_story" + slot);
    }

    /** The slot shows this downloaded image and can be picked. */
    private void assertSlot(int slot, String file) {
        ImageView button = button(slot);
        // The drawable is cast to BitmapDrawable and compared with sameAs against the bitmap
        // ApiBitmapByte loads for the file name.
        assertTrue("slot " + slot + " shows " + file, ((BitmapDrawable) button.getDrawable()).getBitmap().sameAs(ApiBitmapByte.getBitmapFromFileName(file)));
        assertTrue("slot " + slot, button.isClickable());
    }

    private View arrow(String tag) {
        // Arrows are looked up by tag in the whole window's decor view.
        return phone.activity().getWindow().getDecorView().findViewWithTag(tag);
    }

    private boolean arrowShown(String tag) {
        return arrow(tag).isShown();
    }

    private void pageTo(String tag) {
        // The arrow must be showing before it is clicked; the 300 ms wait gives the page time to
        // change.
        assertTrue(tag, arrowShown(tag));
        arrow(tag).performClick();
        phone.waitMs(300);
    }

    private GameServer.Request last(String route) {
        // Returns the newest request on a route; an empty list throws IndexOutOfBoundsException.
        java.util.List<GameServer.Request> all = server.requests(route);
        return all.get(all.size() - 1);
    }
}
