package com.renralia;

import static org.robolectric.Shadows.shadowOf;

import com.renralia.g.tohik.MainView;

import standin.host.Phone;
import standin.server.GameServer;

/** The player's way from the top menu to a story's chapter page, shared by StoryTest and BuyTest. */
final class StorySteps {
    private StorySteps() {
    }

    /** A selectable button acts on its second tap; the first one selects it. */
    static void choose(Phone phone, String id) {
        phone.click(id);
        phone.waitMs(100);
        phone.click(id);
    }

    /**
     * A new player's first story: the top menu's tutorial Story button, the tutorial story choice (menu 29) and its
     * prologue button, until the prologue's user_play_check has reached the server and its scene shows.
     */
    static void startPrologue(Phone phone, GameServer server) {
        choose(phone, "tuto_button_top_story");
        Journey.until(phone, "the tutorial story choice", () -> MainView.menuMode == 29 && Journey.shown(phone, "tuto_button_cate_prologue")
                && phone.dialog() == null);
        choose(phone, "tuto_button_cate_prologue");
        Journey.until(phone, "the prologue to start", () -> !server.requests("user_play_check").isEmpty() && MainView.gameMode == 5);
    }

    /** A new player who has begun the prologue and starts the app again (or through a link): back at the top menu. */
    static void pastTheTutorial(Phone phone, GameServer server, String link) {
        Journey.toTopMenu(phone);
        startPrologue(phone, server);
        relaunch(phone, link);
        server.clearRequests();
    }

    /** A later start, plain or through a link (whose pop-up is answered too): movie, title screen, top menu. */
    static void relaunch(Phone phone, String link) {
        phone.launch(link);
        for (int dialogs = link == null ? 1 : 2; dialogs > 0; dialogs--) {
            Journey.until(phone, "a dialog", () -> phone.dialog() != null);
            phone.press("positive");
            phone.waitMs(200);
        }
        Journey.until(phone, "the opening movie", () -> MainView.gameMode == 17 && Journey.shown(phone, "titlevideoView1"));
        phone.tap(270, 480);
        Journey.until(phone, "the title screen", () -> MainView.gameMode == 18 && Journey.shown(phone, "title"));
        phone.tap(270, 480);
        Journey.until(phone, "the top menu", () -> MainView.menuMode == 0 && Journey.shown(phone, "button_top_story"));
    }

    /** Top menu → story choice (menu 29). */
    static void toStoryChoice(Phone phone) {
        choose(phone, "button_top_story");
        Journey.until(phone, "the story choice", () -> MainView.menuMode == 29 && Journey.shown(phone, "button_cate_charachoice")
                && phone.dialog() == null);
    }

    /** Story choice → character choice (menu 30), the carousel loaded. */
    static void toCharaChoice(Phone phone) {
        choose(phone, "button_cate_charachoice");
        Journey.until(phone, "the character choice", () -> MainView.menuMode == 30 && Journey.shown(phone, "button_select_story")
                && phone.dialog() == null);
    }

    /** Character choice → the front character's profile (menu 33). */
    static void toProfile(Phone phone) {
        choose(phone, "button_select_story");
        profileShown(phone);
    }

    static void profileShown(Phone phone) {
        Journey.until(phone, "the character profile", () -> MainView.menuMode == 33 && Journey.shown(phone, "button_buy")
                && phone.dialog() == null);
    }

    /** Profile → chapter page (menu 35) through a bought or free type's button. */
    static void toChapter(Phone phone, String typeButton) {
        choose(phone, typeButton);
        chapterShown(phone);
    }

    static void chapterShown(Phone phone) {
        Journey.until(phone, "the chapter page", () -> MainView.menuMode == 35 && phone.webView() != null
                && String.valueOf(shadowOf(phone.webView()).getLastLoadedUrl()).contains("/user_chapter.cgi?"));
    }

    /** The chapter page's URL as the WebView loaded it. */
    static String chapterUrl(Phone phone) {
        return shadowOf(phone.webView()).getLastLoadedUrl();
    }

    /** The link of the shown page whose URL contains this text. */
    static String link(Phone phone, String part) {
        for (String link : phone.links()) {
            if (link.contains(part)) {
                return link;
            }
        }
        throw new AssertionError("no link with " + part + " in " + phone.links());
    }
}
