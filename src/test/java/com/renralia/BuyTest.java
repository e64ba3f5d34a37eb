/*
 * Drives the game through a simulated phone and game server to check buying a story type. Each
 * test plays past the tutorial, opens a purchase, and inspects the intent that starts BillingMain
 * and the requests the server records. Whether the store answers paid is held in a static field of
 * Store, which storePays sets by reflection; tearDown puts it back to unpaid before quitting the
 * phone, so one test's setting does not carry into the next. The private helpers buy and
 * backFromTheStore chain the waits for the purchase dialog, the billing activity and the return
 * into the game, and are called in that order.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.Store;
import com.renralia.api.ApiGameData;
import com.renralia.api.billing.BillingMain;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

import standin.host.Phone;
import standin.server.GameServer;

/** Issue 5: buying a story type through the store stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyTest {
    private final Phone phone = new Phone();
    private GameServer server;

    @Before
    public void setUp() {
        // Journey.server starts the server on its default port and resets it, so requests recorded
        // by an earlier test are not counted here.
        server = Journey.server();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the store here covers the test that set it to paid; storePays can throw, which
        // is why tearDown declares Exception.
        storePays(false);
        phone.quit();
    }

    @Test
    public void theStoreAnswersUnpaidAndTheTypeStaysLocked() {
        StorySteps.pastTheTutorial(phone, server, null);
        toAoisProfile();
        buy("button_another_buy");
        Intent billing = billingIntent();
        // The same server-built payment id is expected in both the M_ITEM and CHARA_ID extras,
        // while ITEM_ID joins two define constants with the server's item id for the same pair.
        assertEquals(server.paymentId(1, 2), billing.getStringExtra("M_ITEM"));
        assertEquals(server.paymentId(1, 2), billing.getStringExtra("CHARA_ID"));
        assertEquals(define.AD_GGL_PARAM + define.CONTENTS_SUB_DOMAIN + server.itemId(1, 2), billing.getStringExtra("ITEM_ID"));
        assertEquals(ApiGameData.account, billing.getStringExtra("DLAP_UID"));
        assertEquals(define.URL_DOMAIN, billing.getStringExtra("DOMAIN"));

        // Unpaid case: after the return, the profile reloads, its last appli_get_scenario_type
        // request still asks for story type 1, and no receipt reaches comfirm_ggl_receipt.
        backFromTheStore();
        StorySteps.profileShown(phone);
        assertEquals(1, lastProfileStory());
        assertTrue(server.requests("comfirm_ggl_receipt").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsRegisteredAndTheTypeOpensItsChapter() throws Exception {
        // Set before the purchase starts, so the store reports this purchase as paid.
        storePays(true);
        StorySteps.pastTheTutorial(phone, server, null);
        toAoisProfile();
        buy("button_another_buy");
        backFromTheStore();
        StorySteps.profileShown(phone);
        // Exactly one receipt confirmation is expected; its JSON body carries the account, the
        // payment id and a receipt string that contains the item id.
        List<GameServer.Request> receipts = server.requests("comfirm_ggl_receipt");
        assertEquals(1, receipts.size());
        JSONObject receipt = receipts.get(0).json;
        assertEquals(ApiGameData.account, receipt.optString("dlap_uid"));
        assertEquals(server.paymentId(1, 2), receipt.optString("product_id"));
        assertTrue(receipt.optString("receipt").contains(server.itemId(1, 2)));

        // With the purchase registered, the same button now leads to the chapter; its URL must
        // carry route 2 with both flags set to 1.
        StorySteps.toChapter(phone, "button_another_buy");
        assertTrue(StorySteps.chapterUrl(phone), StorySteps.chapterUrl(phone).contains("&route=2&main_flag=1&another_flag=1&"));
        StorySteps.link(phone, "view_id=65&scenario_id=1101");
    }

    @Test
    public void aLinkToAnUnboughtScenarioDoesNotPlayIt() {
        StorySteps.pastTheTutorial(phone, server, null);
        // Launches straight through a link to scenario 2001, which this player has not bought.
        Journey.launch(phone, "tohikapp://view_id=65&scenario_id=2001");
        Journey.until(phone, "the play check", () -> !server.requests("user_play_check").isEmpty());
        // The server answers NOT_FOUND: back to the top menu instead of the scenario.
        Journey.until(phone, "the top menu", () -> MainView.gameMode == 4 && MainView.menuMode == 0 && Journey.shown(phone, "button_top_story"));
        // The play check must have sent scenario 2001 as a string field.
        assertEquals("2001", server.requests("user_play_check").get(0).json.optString("scenario_id"));
    }

    @Test
    public void aPurchaseOfAnExtraStoryReturnsToItsIntroduction() throws Exception {
        // One page of extra stories (the list's page arrows are another job).
        JSONArray extras = server.catalogue().getJSONArray("genres").getJSONObject(3).getJSONArray("stories");
        // Stories are dropped from the end until eight remain: a list of 10 loses its last two,
        // and one of 8 or fewer is left as it is. Index 3 is the fourth genre, counted from zero.
        while (extras.length() > 8) {
            extras.remove(extras.length() - 1);
        }
        StorySteps.pastTheTutorial(phone, server, null);
        StorySteps.toStoryChoice(phone);
        phone.click("substory_s1");
        // The substory_s1 tab is taken as done once genre_id is 4, its fourth tab is visible and
        // no dialog is in front.
        Journey.until(phone, "the extra-story tab", () -> ApiGameData.genre_id == 4 && Journey.shown(phone, "substory_s4")
                && phone.dialog() == null);
        StorySteps.choose(phone, "button_cate_charachoice");
        Journey.until(phone, "the extra-story list", () -> MainView.menuMode == 39 && Journey.shown(phone, "button_story2")
                && phone.dialog() == null);
        phone.click("button_story2");
        Journey.until(phone, "the story introduction", () -> MainView.menuMode == 42 && Journey.shown(phone, "button_read_story")
                && phone.dialog() == null);
        // The second slot opens story type 402, which the purchase then refers to as payment id
        // (402, 1).
        assertEquals(402, ApiGameData.gstory_type_id);
        buy("button_read_story");
        assertEquals(server.paymentId(402, 1), billingIntent().getStringExtra("M_ITEM"));
        // After the unpaid return, the game comes back to the same introduction (menuMode 42), and
        // the story type is unchanged.
        backFromTheStore();
        Journey.until(phone, "the story introduction", () -> MainView.menuMode == 42 && Journey.shown(phone, "button_read_story")
                && phone.dialog() == null);
        assertEquals(402, ApiGameData.gstory_type_id);
    }

    /**
     * The three steps run in this order, from the top menu to the profile where the
     * button_another_buy button is chosen.
     */
    private void toAoisProfile() {
        StorySteps.toStoryChoice(phone);
        StorySteps.toCharaChoice(phone);
        StorySteps.toProfile(phone);
    }

    /** The type's button, the purchase dialog's Buy, and the store until it sends the player back to the game. */
    private void buy(String typeButton) {
        StorySteps.choose(phone, typeButton);
        // The dialog is recognised by its text containing PURCHASE_MSG, so any other dialog does
        // not end the wait.
        Journey.until(phone, "the purchase dialog", () -> phone.dialog() != null && phone.state().contains(define.PURCHASE_MSG));
        phone.press(define.COMMON_PURCHASE);
        // The store counts as started once any recorded intent names BillingMain as its component.
        Journey.until(phone, "the store", () -> billingStarted());
    }

    /** The game starts again with CHARCTOR_SELECT_SKIP; a debuggable build asks for the server first. */
    private void backFromTheStore() {
        Journey.until(phone, "the return to the game", () -> {
            Activity top = phone.activity();
            return top instanceof AppKoiGame && "CHARCTOR_SELECT_SKIP".equals(top.getIntent().getDataString()) && phone.dialog() != null;
        });
        // Pressing positive answers the dialog that the return wait required to be open.
        phone.press("positive");
    }

    private boolean billingStarted() {
        // Implicit intents have no component, so they are skipped before the class name is read.
        return phone.intents.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(BillingMain.class.getName()));
    }

    private Intent billingIntent() {
        // Returns the first intent aimed at BillingMain; if none was started, the test fails with
        // an AssertionError saying so.
        return phone.intents.stream().filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(BillingMain.class.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("BillingMain was not started"));
    }

    /** The store stand-in answers unpaid; only a test makes it answer paid. */
    private static void storePays(boolean paid) throws Exception {
        // Reflection reaches the non-public field; set is given null as its target because the
        // field is static.
        Field field = Store.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    private int lastProfileStory() {
        // The newest scenario-type request is taken as the story type the profile shows; an empty
        // list would throw IndexOutOfBoundsException.
        List<GameServer.Request> asked = server.requests("appli_get_scenario_type");
        return asked.get(asked.size() - 1).json.optInt("gstory_type_id");
    }
}
