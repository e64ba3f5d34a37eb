/*
 * Walks the top menu's settings, name entry, data take-over, mail settings, news and banners, help
 * and FAQ. Each test plays to the full top menu through toTopMenuAfterPrologue, then moves by
 * clicks and taps. Before the next action it waits with until for the menu mode or view that
 * should appear. Results are checked through the app's static fields, shown views, dialogs,
 * recorded intents and web views. Values are also read back through ApiPreferences, to show a
 * change was saved and not only displayed.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiDlConnectData;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiPreferences;
import com.renralia.define.define;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.view.ViewWebSite;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.host.Phone;
import standin.server.GameServer;

/** The top menu's settings, name change, mail settings, help and FAQ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * One phone per test; tearDown quits it.
     */
    private final Phone phone = new Phone();
    private GameServer server;

    @Before
    public void setUp() {
        // The server is obtained before any launch, so a test can add a user or change news
        // handling before the app first calls it.
        server = Journey.server();
    }

    @After
    public void tearDown() {
        phone.quit();
    }

    /** A top-menu button: the first tap selects it, the second acts. */
    private void select(String id) {
        // Two clicks: the first only selects the button, and a single click would leave the menu
        // where it is.
        phone.click(id);
        phone.click(id);
    }

    private String text(String id) {
        // The id must name a TextView, since the found view is cast.
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void until(String what, java.util.function.BooleanSupplier condition) {
        Journey.until(phone, what, condition);
    }

    /**
     * A new player's top menu leads only to the story until the prologue is started (tutorialFlg);
     * the player starts it, opens the app again and is at the full top menu.
     */
    private void toTopMenuAfterPrologue() {
        Journey.toTopMenu(phone);
        // A new player's top menu has only the tuto_ buttons, so the story and the prologue are
        // reached through those.
        select("tuto_button_top_story");
        until("the story choice", () -> MainView.menuMode == 29 && Journey.shown(phone, "tuto_button_cate_prologue"));
        select("tuto_button_cate_prologue");
        until("the prologue", () -> MainView.gameMode == 5);
        // Leaving the prologue for the title screen and tapping it re-enters the app, which now
        // shows the full top menu with button_top_story.
        Journey.toTitleScreen(phone);
        phone.tap(270, 480);
        until("the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_story"));
    }

    private void enterName(String last, String first) {
        // Each field is clicked before typing so the text goes into it; the last click submits the
        // pair.
        phone.click("editTextLastName");
        phone.type(last);
        phone.click("editTextFirstName");
        phone.type(first);
        phone.click("buttonChangePlayName");
    }

    @Test
    public void settingsChangeTheNameAndRefuseEmptyOrOverlongOnes() {
        toTopMenuAfterPrologue();
        select("button_top_option");
        until("the settings", () -> MainView.menuMode == 14 && Journey.shown(phone, "changePlayName"));
        phone.click("changePlayName");
        until("the name entry", () -> MainView.menuMode == 32 && Journey.shown(phone, "editTextLastName"));
        // The entry opens filled with the name set for this player.
        assertEquals("山田", text("editTextLastName"));
        assertEquals("花子", text("editTextFirstName"));

        // An empty last name and a six-letter first name: the name error, nothing saved.
        for (String[] bad : new String[][] {{"", "花子"}, {"山田", "あいうえおか"}}) {
            // After each refusal and OK, the screen stays in mode 32 with the stored name
            // unchanged, so the second pair starts from the same state as the first.
            enterName(bad[0], bad[1]);
            until("the name error", () -> phone.dialog() != null);
            assertEquals(define.NAME_CHARACTER_ERROR, shadowOf((AlertDialog) phone.dialog()).getMessage().toString());
            phone.press("positive");
            assertEquals(32, MainView.menuMode);
            assertEquals("花子", ApiGameData.first_name);
            assertEquals("山田", ApiGameData.last_name);
        }

        // The space typed inside the last name is dropped from what is shown and stored. A
        // five-letter first name is accepted, where six letters were refused.
        enterName("佐 藤", "あいうえお");
        until("the changed name", () -> Journey.shown(phone, "buttonToMenuTop") && Journey.shown(phone, "textViewLastName"));
        assertEquals("佐藤", text("textViewLastName"));
        assertEquals("あいうえお", text("textViewFirstName"));
        // Blanking the field and reloading from preferences shows the new name was saved, not only
        // held in memory.
        ApiGameData.last_name = "";
        ApiPreferences.loadPlayName();
        assertEquals("佐藤", ApiGameData.last_name);
        assertEquals("あいうえお", ApiGameData.first_name);
        phone.click("buttonToMenuTop");
        until("the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_option"));
    }

    @Test
    public void takeOverMovesThisDeviceToTheOldUser() {
        // A second user exists on the server before launch, so the take-over page offers a link
        // for it.
        String old = server.createUser();
        toTopMenuAfterPrologue();
        String uid = ApiGameData.account;
        select("button_top_option");
        until("the settings", () -> MainView.menuMode == 14 && Journey.shown(phone, "takeOverPlayData"));
        phone.click("takeOverPlayData");
        until("the take-over page", () -> phone.activity() instanceof ViewWebSite && phone.webView() != null);
        // The page is loaded with this device's uid in the query.
        assertEquals(define.URL_DOMAIN + "/cgi-bin/appli/user_transfer.cgi?dlap_uid=" + uid, shadowOf(phone.webView()).getLastLoadedUrl());
        // The link is picked by its old_uid parameter. The trailing & keeps the match off a longer
        // uid that begins with the same characters.
        String link = phone.links().stream().filter(l -> l.contains("old_uid=" + old + "&")).findFirst().orElseThrow();
        phone.link(link);
        // Following the link switches the account, and reloading from preferences shows the switch
        // was saved.
        assertEquals(old, ApiGameData.account);
        ApiGameData.account = "";
        ApiPreferences.loadAplUid();
        assertEquals(old, ApiGameData.account);
    }

    @Test
    public void mailSettingsSaveTheFlagsShowThePolicyAndSendTheMail() {
        toTopMenuAfterPrologue();
        select("button_top_option");
        until("the settings", () -> MainView.menuMode == 14 && Journey.shown(phone, "mailSetting"));
        phone.click("mailSetting");
        until("the mail settings", () -> MainView.menuMode == 16 && Journey.shown(phone, "mailMagagineCheckBox"));
        // The mail magazine flag starts off and the character mail flag on. One click on each
        // flips both, and preferences hold the new values at once.
        assertFalse(((CheckBox) phone.find("mailMagagineCheckBox")).isChecked());
        assertTrue(((CheckBox) phone.find("charaMailCheckBox")).isChecked());
        phone.click("mailMagagineCheckBox");
        phone.click("charaMailCheckBox");
        assertTrue(ApiPreferences.loadMailMagagineFlag());
        assertFalse(ApiPreferences.loadCharaMailFlag());

        // The policy page opens over the mail settings; its view_id=4 link closes it back to them.
        phone.click("privacyButton");
        until("the privacy policy", () -> Journey.shown(phone, "personalInfoWebView") && phone.dialog() == null);
        assertEquals(ApiDlConnectData.url_personal_info, shadowOf(phone.webView()).getLastLoadedUrl());
        phone.link(phone.links().stream().filter(l -> l.contains("view_id=4")).findFirst().orElseThrow());
        until("the mail settings again", () -> Journey.shown(phone, "mailRegist") && !Journey.shown(phone, "parsonalInfoView"));

        // With no mail app on the phone, Yes leaves the game on the mail settings.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.click("mailRegist");
        until("the mailer question", () -> phone.dialog() != null);
        phone.press("positive");
        until("the question to close", () -> phone.dialog() == null);
        assertFalse(phone.activity().isFinishing());
        assertEquals(16, MainView.menuMode);
        // Turned off again so the next mail intent is recorded instead of refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        phone.click("mailRegist");
        until("the mailer question", () -> phone.dialog() != null);
        phone.press("positive");
        // The last recorded intent must be SENDTO. It carries the first URL_MAIL_TO entry,
        // MAIL_SUBJECT, and a body derived from the account by ApiConnectMgr.pass.
        until("the mail app", () -> !phone.intents.isEmpty() && Intent.ACTION_SENDTO.equals(last(phone.intents).getAction()));
        Intent mail = last(phone.intents);
        assertEquals(define.URL_MAIL_TO[0], mail.getDataString());
        assertEquals(define.MAIL_SUBJECT, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(ApiConnectMgr.pass(ApiGameData.account), mail.getStringExtra(Intent.EXTRA_TEXT));
        // Handing off to the mail app finishes the game's activity.
        until("the game to close for the mail app", () -> phone.activity().isFinishing());

        // The registration mail's link brings the address back into the app; the mail settings show it.
        String address = "player@example.invalid";
        // The address comes in after the app scheme, as the registration link delivers it.
        phone.launch(GameServer.APP_SCHEME + "://" + address);
        // A one-element array lets the lambda record whether any dialog showed the address. Every
        // dialog is confirmed so start-up can reach the opening movie.
        boolean[] noted = {false};
        until("the opening movie", () -> {
            if (phone.dialog() != null) { // the server chooser (production) and the note of the saved address
                noted[0] |= address.equals(String.valueOf(shadowOf((AlertDialog) phone.dialog()).getMessage()));
                phone.press("positive");
            }
            return MainView.gameMode == 17 && Journey.shown(phone, "titlevideoView1");
        });
        assertTrue(noted[0]);
        // One tap passes the opening movie (mode 17), another the title screen (mode 18).
        phone.tap(270, 480);
        until("the title screen", () -> MainView.gameMode == 18 && Journey.shown(phone, "title"));
        phone.tap(270, 480);
        until("the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_option"));
        select("button_top_option");
        until("the settings", () -> MainView.menuMode == 14 && Journey.shown(phone, "mailSetting"));
        phone.click("mailSetting");
        until("the mail settings", () -> MainView.menuMode == 16 && Journey.shown(phone, "mailAddressTextView"));
        // The address is shown, and the flags flipped before the restart kept their values.
        assertEquals(address, text("mailAddressTextView"));
        assertTrue(((CheckBox) phone.find("mailMagagineCheckBox")).isChecked());
        assertFalse(((CheckBox) phone.find("charaMailCheckBox")).isChecked());
    }

    @Test
    public void infoShowsTheNewsAndABannerOpensItsPageInTheBrowser() {
        server.setNewsOncePerUser(true);
        toTopMenuAfterPrologue();
        // The Info button's news URL carries this device's uid.
        String news = define.URL_DOMAIN + "/cgi-bin/appli/pg.cgi?tf=news_001&dlap_uid=" + ApiGameData.account;
        // The pop-up banner, then the news, shown at the start.
        until("the pop-up banner", () -> Journey.shown(phone, "popup_banner"));
        // browser_back closes the pop-up banner first, then the news behind it.
        phone.click("browser_back");
        until("the start's news", () -> Journey.shown(phone, "webviewurl") && !Journey.shown(phone, "popup_banner"));
        phone.click("browser_back");
        until("the top menu", () -> !Journey.shown(phone, "webviewurl"));
        select("button_top_info");
        until("the news", () -> Journey.shown(phone, "webviewurl"));
        assertEquals(news, shadowOf(phone.webView()).getLastLoadedUrl());
        phone.click("browser_back");
        until("the top menu", () -> !Journey.shown(phone, "webviewurl"));

        // The banner is tapped at its centre in window coordinates: its location plus half its
        // width and height.
        android.view.View banner = phone.find("button_top_eachlink_2");
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        phone.tap(at[0] + banner.getWidth() / 2, at[1] + banner.getHeight() / 2);
        until("the website question", () -> phone.dialog() != null);
        // Yes on the website question sends ACTION_VIEW for the banner_story page and finishes the
        // game. The condition below compares the URL exactly.
        assertEquals(define.EXPRESSION_WEBSITE_MSG, String.valueOf(shadowOf((AlertDialog) phone.dialog()).getMessage()));
        phone.press("positive");
        String lead = define.URL_DOMAIN + "/cgi-bin/appli/pg.cgi?tf=banner_story";
        until("the browser", () -> lead.equals(last(phone.intents).getDataString()) && phone.activity().isFinishing());
        assertEquals(Intent.ACTION_VIEW, last(phone.intents).getAction());
    }

    @Test
    public void helpAndFaqOpenTheirPagesInViewWebSite() {
        toTopMenuAfterPrologue();
        String uid = ApiGameData.account;
        select("button_top_help");
        until("the help menu", () -> MainView.menuMode == 36 && Journey.shown(phone, "helpHowTo"));
        phone.click("helpHowTo");
        until("the how-to page", () -> phone.activity() instanceof ViewWebSite && phone.webView() != null);
        // The how-to page URL has no uid; the FAQ page's URL below does.
        assertEquals(define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=question_1", shadowOf(phone.webView()).getLastLoadedUrl());
        // The page's way back re-enters the app at the top menu.
        phone.link(phone.links().stream().filter(l -> l.startsWith(GameServer.APP_SCHEME)).findFirst().orElseThrow());
        // Re-entry shows a dialog in AppKoiGame that must be confirmed before the top menu comes
        // back.
        until("the game again", () -> phone.activity() instanceof AppKoiGame && phone.dialog() != null);
        phone.press("positive");
        until("the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_help"));

        select("button_top_help");
        until("the help menu", () -> MainView.menuMode == 36 && Journey.shown(phone, "helpFAQ"));
        phone.click("helpFAQ");
        until("the FAQ menu", () -> MainView.menuMode == 37 && Journey.shown(phone, "otherFAQ"));
        phone.click("otherFAQ");
        until("the FAQ page", () -> phone.activity() instanceof ViewWebSite && phone.webView() != null);
        assertEquals(define.URL_DOMAIN + "/cgi-bin/inquire/question.cgi?tf=question_2&dlap_uid=" + uid, shadowOf(phone.webView()).getLastLoadedUrl());
        // Back with no history returns to the game.
        phone.back();
        // With no page history, back sends an intent for AppKoiGame. Masking the flags checks the
        // CLEAR_TOP bit alone, whatever other bits are set.
        Intent back = last(phone.intents);
        assertEquals(AppKoiGame.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        until("the game again", () -> phone.activity() instanceof AppKoiGame);
    }

    private static Intent last(List<Intent> intents) {
        // Throws IndexOutOfBoundsException when nothing was recorded, so callers wait for an
        // intent or expect one first.
        return intents.get(intents.size() - 1);
    }
}
