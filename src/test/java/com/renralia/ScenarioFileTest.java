/*
 * Builds scenario files from JSON descriptions, saves each one under the name the download uses,
 * and parses it with ScriptConvertGameData. It then checks the sheets, texts, speaker names and
 * images that the parse leaves in ApiScriptGameData's static fields. setUp must run first: it
 * gives ApiActivityMgr a real activity and sets the player's name, which the parse substitutes
 * into name tags. load resets the image tables before each parse, so the second load in the same
 * test starts from empty tables.
 */
package com.renralia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiScriptGameData;
import com.renralia.script.ScriptConvertGameData;
import com.renralia.script.ScriptGameText;
import com.renralia.script.ScriptScenarioText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Hashtable;

import standin.server.ScenarioFile;

/** A scenario file made by the server stand-in, read back by the app's own parser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenarioFileTest {

    @Before
    public void setUp() {
        // ApiActivityMgr gets a real activity and context before any file is saved or parsed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiActivityMgr.setActivity(activity);
        ApiActivityMgr.setContext(activity);
        // The [USER_LAST_NAME] and [USER_FIRST_NAME] tags are replaced by these fields, as
        // view_names[0] and the first text's line show.
        ApiGameData.last_name = "山田";
        ApiGameData.first_name = "花子";
    }

    /** Saves the file where the download puts it and parses it as preparePlayGameScenario does. */
    private static void load(String description) throws Exception {
        ApiBitmapByte.saveFileData("SCENARIO_FILE", ScenarioFile.build(new JSONObject(description)));
        // New empty tables, so image names and positions from an earlier load cannot be found in
        // this one.
        ApiScriptGameData.gameResTbl = new Hashtable<>();
        ApiScriptGameData.gameResPos = new Hashtable<>();
        ApiScriptGameData.gameResSize = new Hashtable<>();
        // Set to a value the file overwrites; the later check for the file's own app_name shows
        // the parse replaced it.
        ApiGameData.app_name = "sent";
        assertTrue(ScriptConvertGameData.convertGameData(2, 1, "sent"));
    }

    private static void assertSize(Bitmap image, int w, int h) {
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
    }

    @Test
    public void readsTagsLinesSpeakersAndImagesOfEitherTable() throws Exception {
        load("{'app_name':'777','view_names':['[USER_FIRST_NAME]','カイト'],"
                + "'images':{'bg01a.png':{'w':540,'h':960},'ch01.png':{'w':300,'h':600},'ch02.png':{'w':280,'h':500}},"
                + "'sheets':["
                + "{'no':'1','next_no':'2','select_begin_id':'1',"
                + " 'select':[{'label':'はい','id':'3','next_no':'2'},{'label':'いいえ','id':'2','next_no':'3'}],"
                + " 'texts':["
                + "  {'text':'[1]こんにちは、[USER_LAST_NAME]さん。[NEXT][0]こんにちは、いい天気ね。[NEXT][31]そのとき、風が吹いた。',"
                + "   'backImg':'bg01a.png','charImgL':'ch01.png','charImgR':'ch02.png','brind':'BLACK_IN','flush':'YES','size':'BIG','voice':'bgm01.mp3'},"
                + "  {'text':'[0]いいえ、と答えてみた。','end':'YES','brind':'WHITE_OUT','char_vive':'YES'},"
                + "  {'text':'[0]はい、と答えてみた。','mode':'fullscreen','device_vive':'YES','str_vive':'YES'}]},"
                + "{'no':'2','next_no':'','texts':[{'text':'[31]二つ目の場面はここまで。'}]},"
                + "{'no':'3','next_no':'','texts':[{'text':'[31]三つ目の場面はここまで。'}]}]}");

        assertEquals("777", ApiGameData.app_name); // the file's app_name is what user_play_check reports
        // 0 for a file without a table field; the table 30 load below gives 1.
        assertEquals(0, ApiScriptGameData.scriptAppFlag);
        assertEquals("花子", ApiScriptGameData.view_names[0]);
        assertEquals("カイト", ApiScriptGameData.view_names[1]);
        // view_names has slots beyond the listed names. Slot 31, which the [31] header refers to,
        // holds an empty string rather than null.
        assertEquals("", ApiScriptGameData.view_names[31]);
        assertEquals(3, ApiScriptGameData.gameScenarioTbl.size());

        ScriptGameText sheet = ApiScriptGameData.gameScenarioTbl.get("1");
        assertEquals("2", sheet.next_no);
        assertEquals("1", sheet.select_begin_id);
        // Only the first three slots are compared: two labels, then an empty string for the unused
        // slot.
        assertArrayEquals(new String[] {"はい", "いいえ", ""}, java.util.Arrays.copyOf(sheet.select, 3));
        assertEquals("3", sheet.select_id[0]);
        assertEquals("3", sheet.select_next_no[1]);
        assertEquals(3, sheet.texts.size());

        ScriptScenarioText first = sheet.texts.get(0);
        assertEquals("1", first.text_no);
        // [NEXT] splits one text field into three lines. The bracketed number before each line
        // goes into headers and is cut from the text, so [1], [0] and [31] become {1, 0, 31}.
        assertArrayEquals(new String[] {"こんにちは、山田さん。", "こんにちは、いい天気ね。", "そのとき、風が吹いた。"}, first.texts);
        assertArrayEquals(new int[] {1, 0, 31}, first.headers);
        // The parser's codes for BLACK_IN, YES and BIG. The same word YES gives 8 for flush but 5
        // for the vive fields, so each field keeps its own mapping.
        assertEquals(4, first.text_brind);
        assertEquals(8, first.text_flush);
        assertEquals(4, first.text_size);
        assertEquals("bgm01.mp3", first.text_voice);
        ScriptScenarioText second = sheet.texts.get(1);
        assertTrue(second.isEnd);
        // WHITE_OUT is stored as 7, against 4 for BLACK_IN.
        assertEquals(7, second.text_brind);
        assertEquals(5, second.text_char_vive);
        ScriptScenarioText third = sheet.texts.get(2);
        // mode 'fullscreen' is stored as 1.
        assertEquals(1, third.text_mode);
        assertEquals(5, third.text_device_vive);
        assertEquals(5, third.text_str_vive);
        // An empty next_no in the file stays an empty string on the sheet.
        assertEquals("", ApiScriptGameData.gameScenarioTbl.get("2").next_no);

        // Images are found by name in the container, each with its own size.
        sheet.getScenarioText(0, 1);
        // getScenarioText(0, 1) has filled the cg_ fields from the first text. Each image has its
        // own size, so they are matched by name, not by order; charImgRB was not given and stays
        // null.
        assertSize(ApiScriptGameData.cg_backImg1, 540, 960);
        assertSize(ApiScriptGameData.cg_charImgL, 300, 600);
        assertSize(ApiScriptGameData.cg_charImgR, 280, 500);
        assertNull(ApiScriptGameData.cg_charImgRB);
        // getScenarioBitmap returns an image from the container by name alone.
        assertSize(sheet.getScenarioBitmap("ch02.png"), 280, 500);

        // Table 30: layered sprites and overlays, up to five of each.
        load("{'app_name':'778','table':'30','view_names':['[USER_FIRST_NAME]'],"
                + "'images':{'bg02a.png':{'w':540,'h':960},'ch01.png':{'w':300,'h':600},'ch02.png':{'w':280,'h':500},'fx01.png':{'w':540,'h':200}},"
                + "'sheets':[{'no':'1','next_no':'',"
                + " 'texts':[{'text':'[0]重ねた立ち絵の場面です。','backImg':'bg02a.png','charImgL':['ch01.png','ch02.png'],"
                + "  'accessory_2':'fx01.png','scroll':'R-L'}]}]}");
        assertEquals(1, ApiScriptGameData.scriptAppFlag);
        ScriptGameText only = ApiScriptGameData.gameScenarioTbl.get("1");
        ScriptScenarioText layered = only.texts.get(0);
        // A list under charImgL fills a five-slot array in order, and the slots not given are
        // null.
        assertArrayEquals(new String[] {"ch01.png", "ch02.png", null, null, null}, layered.text_charImgL30);
        assertEquals("fx01.png", layered.text_accessory_2[0]);
        // scroll 'R-L' is stored as 10.
        assertEquals(10, layered.text_scroll);
        only.getScenarioText(0, 1);
        // Slot 1 is the second listed sprite, ch02.png, hence 280 by 500.
        assertSize(ApiScriptGameData.cg_charImgL30[1], 280, 500);
        assertSize(ApiScriptGameData.cg_accessory2Img[0], 540, 200);
    }
}
