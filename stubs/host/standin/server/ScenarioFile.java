// Part of the stand-in for the game's server: builds the binary scenario container that the app
// downloads from /script/<gstory>/<type>/<id>.dat and reads with ScriptConvertGameData and
// ScriptWbxmlParser. The scenario descriptions it reads live in scenarios.json next to this file.
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a plain scenario description (JSON) into the scenario container the app parses.
 *
 * <h2>Description</h2>
 * <pre>
 * {
 *   "app_name": "1001",          required; the app adopts it as its current scenario id and
 *                                reports it back as scenario_id, so use the scenario's own id
 *   "game_id": "1001",           optional, digits only (default: app_name when it is all digits)
 *   "game_name": "...",          optional, ignored by the app
 *   "table": "23",               "23" (default) or "30": which tag table the file uses
 *   "view_names": ["A", "B"],    speaker names; a text line "[n]..." shows view_names[n];
 *                                "[31]..." is the nameless speaker (at most 31 names)
 *   "images": {                  images to put into the container (PNG generated here)
 *     "bg01a.png": {"w":540, "h":960, "color":"#335577", "label":"BG01A", "shape":"rect"},
 *     "ch01.png":  {"w":300, "h":600, "color":"#cc6688", "label":"KAITO", "shape":"ellipse"}
 *   },                           names: ASCII, at most 10 bytes, the part before the first '.'
 *                                is the lookup key and must be unique. Every field is optional:
 *                                shape "rect" (whole image, opaque) or "ellipse" (on a
 *                                transparent ground); default shape "rect" for names starting
 *                                with "bg", else "ellipse"; default size 540x960 / 300x600.
 *                                A referenced image missing here is generated with defaults.
 *   "sheets": [                  the sheets, numbered "1".."n"; play starts at "1"
 *     {"no": "1",
 *      "next_no": "2",           next sheet, "" = the scenario ends after this sheet
 *      "select": [               choices (at most 6 with table 23, 8 with table 30)
 *        {"label": "...", "id": "3", "next_no": "2", "point": ""}, ...],
 *                                id: 1-based text of this sheet that follows the choice;
 *                                next_no: the sheet that follows this sheet if it was chosen
 *      "select_begin_id": "2",   the text after whose last line the choice menu opens
 *      "texts": [
 *        {"text": "[1]Hello.[NEXT][0]Good morning.",   required
 *         "backImg": "bg01a.png", "charImgR": "", "charImgL": "ch01.png",
 *         "charImgRB": "", "charImgLB": "",          table 23 sprites
 *         (table 30: "charImgL", "charImgR", "accessory_1", "accessory_2", each a name or an
 *          array of up to 5 names)
 *         "voice": "bgm01.mp3",  looping BGM while this text shows ("" stops the BGM)
 *         "brind": "",           IN OUT BLACK_IN BLACK_OUT WHITE_IN WHITE_OUT
 *         "scroll": "",          YES or L-R (table 23); L-R R-L T-B B-T (table 30)
 *         "flush": "", "char_vive": "", "str_vive": "", "device_vive": "",   YES
 *         "size": "",            NORMAL or BIG
 *         "mode": "",            "" | "fullscreen" (written as the app's full-screen word)
 *         "end": ""}             YES: the sheet ends after this text
 *      ]}]
 * }
 * </pre>
 * Keys starting with "_" are comments and ignored anywhere. Unknown keys are rejected, and so is
 * anything the app's parser or player would trip over (see {@link #build}).
 */
public final class ScenarioFile {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Tag table "23" (token = 0x45 + index). */
    static final String[] TAGS_23 = {
        "game", "game_id", "game_name", "app_name", "today_play_max", "game_type", "view_name",
        "textImage", "resources", "image", "sound", "scenarios", "scenario", "scenario_no", "next_no",
        "select_a", "select_b", "select_c", "select_d", "select_e", "select_f",
        "select_a_point", "select_b_point", "select_c_point", "select_d_point", "select_e_point",
        "select_f_point",
        "select_a_id", "select_b_id", "select_c_id", "select_d_id", "select_e_id", "select_f_id",
        "select_a_next_no", "select_b_next_no", "select_c_next_no", "select_d_next_no",
        "select_e_next_no", "select_f_next_no",
        "select_begin_id", "texts", "text", "text_no", "text_end", "text_mode", "text_backImg",
        "text_charImgR", "text_charImgL", "text_charImgRB", "text_charImgLB",
        "text_voice", "text_brind", "text_size", "text_char_vive", "text_str_vive",
        "text_device_vive", "text_scroll", "text_flush", "text_text",
    };

    /** Tag table "30" (token = 0x45 + index). */
    static final String[] TAGS_30 = {
        "game", "game_id", "game_name", "app_name", "today_play_max", "game_type", "view_name",
        "textImage", "resources", "image", "sound", "scenarios", "scenario", "scenario_no", "next_no",
        "select_a", "select_b", "select_c", "select_d", "select_e", "select_f", "select_g", "select_h",
        "select_a_point", "select_b_point", "select_c_point", "select_d_point", "select_e_point",
        "select_f_point", "select_g_point", "select_h_point",
        "select_a_id", "select_b_id", "select_c_id", "select_d_id", "select_e_id", "select_f_id",
        "select_g_id", "select_h_id",
        "select_a_next_no", "select_b_next_no", "select_c_next_no", "select_d_next_no",
        "select_e_next_no", "select_f_next_no", "select_g_next_no", "select_h_next_no",
        "select_begin_id", "texts", "text", "text_no", "text_end", "text_mode", "text_backImg",
        "text_accessory_1", "text_charImgL", "text_charImgR", "text_accessory_2",
        "text_voice", "text_brind", "text_size", "text_char_vive", "text_str_vive",
        "text_device_vive", "text_scroll", "text_flush", "text_text",
    };

    /** The app compares text_mode with these literal words. */
    static final String MODE_FULLSCREEN = "\u30d5\u30eb\u30b9\u30af\u30ea\u30fc\u30f3";
    static final String MODE_RINGTONE = "\u7740\u3046\u305f";

    /** Length of the name field of an image entry (ScriptConvertGameData.FILE_NAME). */
    static final int NAME_FIELD = 10;
    /** Charset number the parser needs (ApiCommonViewDialoga.j = Shift_JIS). */
    static final int CHARSET_SJIS = 17;
    /** Byte before the root tag that selects table "30" (ApiCommonViewDialoga.m). */
    static final int TABLE_30_MARKER = 0xFF;
    /** Nameless speaker index (ApiCommonViewDialoga.y); the app presets view_names[31] = "". */
    static final int NAMELESS = 31;
    static final int TAG_BASE = 0x45;

    static final Charset SJIS = Charset.forName("Shift_JIS");

    /** Characters whose Shift_JIS mapping differs between Java and Android decoders. */
    static final String RISKY = "\\~\u301c\uff5e\u2014\u2015\u2016\u2225\u2212\uff0d\u00a2\u00a3\u00ac\uffe0\uffe1\uffe2\u00a5\u203e";

    static final Set<String> BRINDS = set("", "IN", "OUT", "BLACK_IN", "BLACK_OUT", "WHITE_IN", "WHITE_OUT");
    static final Set<String> SIZES = set("", "NORMAL", "BIG");
    static final Set<String> YES = set("", "YES");
    static final Set<String> SCROLLS_23 = set("", "YES", "L-R");
    static final Set<String> SCROLLS_30 = set("", "YES", "L-R", "R-L", "T-B", "B-T");
    static final Set<String> TEXT_KEYS_23 = set("no", "text", "end", "mode", "backImg", "charImgR",
            "charImgL", "charImgRB", "charImgLB", "voice", "brind", "size", "char_vive", "str_vive",
            "device_vive", "scroll", "flush");
    static final Set<String> TEXT_KEYS_30 = set("no", "text", "end", "mode", "backImg", "accessory_1",
            "charImgL", "charImgR", "accessory_2", "voice", "brind", "size", "char_vive", "str_vive",
            "device_vive", "scroll", "flush");
    static final Set<String> TOP_KEYS = set("app_name", "game_id", "game_name", "table", "view_names",
            "images", "sheets");
    static final Set<String> SHEET_KEYS = set("no", "next_no", "select", "select_begin_id", "texts");
    static final Set<String> SELECT_KEYS = set("label", "id", "next_no", "point");
    static final Set<String> IMAGE_KEYS = set("w", "h", "color", "label", "shape");

    private ScenarioFile() {
    }

    /**
     * Builds the container: byte 0 (unused), u32 BE length of the WBXML block, the WBXML block
     * (header 03 01 11 00|FF, root tag at offset 9), then one entry per image (u32 BE size,
     * 10-byte NUL-padded ASCII name, PNG bytes).
     *
     * @throws IllegalArgumentException if the description breaks a rule of the app's parser or
     *         player (unknown key, bad value, missing header, short last line, unknown speaker,
     *         bad choice, sheet numbering, image reference without '.', name too long, a
     *         character Shift_JIS cannot carry, ...)
     */
    public static byte[] build(JSONObject scenario) {
        System.setProperty("java.awt.headless", "true");
        Builder b = new Builder(scenario);
        return b.build();
    }

    /**
     * Writes every scenario of a scenarios.json as &lt;id&gt;.dat: {@code ScenarioFile
     * [scenarios.json] [outDir]}. Handy for checking the output by hand.
     */
    public static void main(String[] args) throws Exception {
        Path in = Paths.get(args.length > 0 ? args[0] : "stubs/host/standin/server/scenarios.json");
        Path out = Paths.get(args.length > 1 ? args[1] : ".");
        Files.createDirectories(out);
        JSONObject all = new JSONObject(new String(Files.readAllBytes(in), StandardCharsets.UTF_8));
        Iterator<String> it = all.keys();
        while (it.hasNext()) {
            String id = it.next();
            if (id.startsWith("_")) {
                continue;
            }
            byte[] data = build(all.optJSONObject(id));
            Files.write(out.resolve(id + ".dat"), data);
            System.out.println(id + ".dat " + data.length + " bytes");
        }
    }

    // ------------------------------------------------------------------------------------------

    private static final class Builder {
        private final JSONObject d;
        private final boolean t30;
        private final String[] tags;
        private final Map<String, Integer> tagIndex = new HashMap<>();
        private final String where0;
        private ByteArrayOutputStream w = new ByteArrayOutputStream();
        private int depth = 0;
        /** Image name -> spec (possibly empty), in container order. */
        private final Map<String, JSONObject> images = new LinkedHashMap<>();
        private final Set<String> referenced = new LinkedHashSet<>();
        private final Set<String> sounds = new LinkedHashSet<>();
        private int viewNameCount;

        Builder(JSONObject d) {
            this.d = d;
            checkKeys(d, TOP_KEYS, "description");
            String table = str(d, "table", "23", "description");
            if (table.equals("23")) {
                t30 = false;
            } else if (table.equals("30")) {
                t30 = true;
            } else {
                throw bad("description: table must be \"23\" or \"30\", not \"" + table + "\"");
            }
            tags = t30 ? TAGS_30 : TAGS_23;
            for (int i = 0; i < tags.length; i++) {
                tagIndex.put(tags[i], i);
            }
            String app = str(d, "app_name", null, "description");
            if (app == null || app.isEmpty()) {
                throw bad("description: app_name is required (use the scenario id)");
            }
            where0 = "scenario " + app;
        }

        byte[] build() {
            String app = str(d, "app_name", "", where0);
            // images declared in the description
            JSONObject imgs = d.optJSONObject("images");
            if (d.has("images") && imgs == null) {
                throw bad(where0 + ": images must be an object");
            }
            if (imgs != null) {
                Iterator<String> it = imgs.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    if (name.startsWith("_")) {
                        continue;
                    }
                    JSONObject spec = imgs.optJSONObject(name);
                    if (spec == null) {
                        throw bad(where0 + ": image " + name + " must be an object");
                    }
                    checkKeys(spec, IMAGE_KEYS, where0 + ": image " + name);
                    images.put(name, spec);
                }
            }

            // ---- WBXML block
            w.write(0x03); // version
            w.write(0x01); // public id
            w.write(CHARSET_SJIS); // charset: Shift_JIS
            w.write(t30 ? TABLE_30_MARKER : 0x00); // string table length / table selector
            open("game");
            String gameId = str(d, "game_id", app.matches("\\d{1,9}") ? app : "", where0);
            if (!gameId.isEmpty()) {
                if (!gameId.matches("\\d{1,9}")) {
                    throw bad(where0 + ": game_id must be digits");
                }
                leaf("game_id", gameId);
            }
            leaf("app_name", app);
            JSONArray names = d.optJSONArray("view_names");
            if (d.has("view_names") && names == null) {
                throw bad(where0 + ": view_names must be an array");
            }
            viewNameCount = names == null ? 0 : names.length();
            if (viewNameCount > NAMELESS) {
                throw bad(where0 + ": at most " + NAMELESS + " view_names");
            }
            for (int i = 0; i < viewNameCount; i++) {
                if (!(names.opt(i) instanceof String)) {
                    throw bad(where0 + ": view_names[" + i + "] must be a string");
                }
                leaf("view_name", (String) names.opt(i));
            }
            leaf("textImage", "");
            leaf("game_name", str(d, "game_name", "", where0));
            leaf("today_play_max", "");
            leaf("game_type", "");

            // scenarios are written to a side buffer first: the resource list needs the
            // referenced images and sounds
            ByteArrayOutputStream head = w;
            w = new ByteArrayOutputStream();
            writeScenarios();
            ByteArrayOutputStream scen = w;
            w = head;

            // referenced images without a spec get a default one
            for (String ref : referenced) {
                if (!images.containsKey(ref)) {
                    images.put(ref, new JSONObject());
                }
            }
            Map<String, String> keys = new HashMap<>();
            for (String name : images.keySet()) {
                checkImageName(name);
                String key = key(name);
                String prev = keys.put(key, name);
                if (prev != null) {
                    throw bad(where0 + ": images " + prev + " and " + name + " share the key \"" + key + "\"");
                }
            }
            open("resources");
            for (String name : images.keySet()) {
                leaf("image", name);
            }
            for (String s : sounds) {
                leaf("sound", s);
            }
            close();
            w.write(scen.toByteArray(), 0, scen.size());
            close(); // game
            if (depth != 0) {
                throw new IllegalStateException("unbalanced tags");
            }
            byte[] wbxml = w.toByteArray();

            // ---- container
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x00);
            putInt(out, wbxml.length);
            out.write(wbxml, 0, wbxml.length);
            for (Map.Entry<String, JSONObject> e : images.entrySet()) {
                byte[] png = png(e.getKey(), e.getValue());
                if (png.length >= (1 << 24)) {
                    // its first size byte would follow the root's END; 0x01 there breaks the parser
                    throw bad(where0 + ": image " + e.getKey() + " too large");
                }
                putInt(out, png.length);
                byte[] field = new byte[NAME_FIELD];
                byte[] nb = e.getKey().getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(nb, 0, field, 0, nb.length);
                out.write(field, 0, field.length);
                out.write(png, 0, png.length);
            }
            byte[] data = out.toByteArray();
            // offset 8 must not be the root token; the root (0x45) is at offset 9
            if (data[8] == TAG_BASE || (data[9] & 0xFF) != TAG_BASE) {
                throw new IllegalStateException("header layout");
            }
            return data;
        }

        private void writeScenarios() {
            JSONArray sheets = d.optJSONArray("sheets");
            if (sheets == null || sheets.length() == 0) {
                throw bad(where0 + ": sheets must be a non-empty array");
            }
            int n = sheets.length();
            if (n > 127) {
                throw bad(where0 + ": at most 127 sheets (choices record the sheet in a byte)");
            }
            // sheet numbers: exactly "1".."n"
            Set<String> numbers = new HashSet<>();
            for (int i = 0; i < n; i++) {
                JSONObject s = sheets.optJSONObject(i);
                if (s == null) {
                    throw bad(where0 + ": sheets[" + i + "] must be an object");
                }
                String no = str(s, "no", null, where0 + " sheets[" + i + "]");
                if (no == null || !no.matches("[1-9]\\d*") || Integer.parseInt(no) > n || !numbers.add(no)) {
                    throw bad(where0 + " sheets[" + i + "]: no must be one of \"1\"..\"" + n + "\", each once (got " + no + ")");
                }
            }
            open("scenarios");
            for (int i = 0; i < n; i++) {
                writeSheet(sheets.optJSONObject(i), numbers);
            }
            close();
        }

        private void writeSheet(JSONObject s, Set<String> numbers) {
            String no = str(s, "no", "", where0);
            String where = where0 + " sheet " + no;
            checkKeys(s, SHEET_KEYS, where);
            JSONArray texts = s.optJSONArray("texts");
            if (texts == null || texts.length() == 0) {
                throw bad(where + ": texts must be a non-empty array");
            }
            int textCount = texts.length();
            String next = str(s, "next_no", "", where);
            if (!next.isEmpty() && !numbers.contains(next)) {
                throw bad(where + ": next_no \"" + next + "\" is not a sheet");
            }
            int maxSel = t30 ? 8 : 6;
            String[] label = new String[maxSel];
            String[] point = new String[maxSel];
            String[] id = new String[maxSel];
            String[] nextNo = new String[maxSel];
            Arrays.fill(label, "");
            Arrays.fill(point, "");
            Arrays.fill(id, "");
            Arrays.fill(nextNo, "");
            JSONArray sel = s.optJSONArray("select");
            if (s.has("select") && sel == null) {
                throw bad(where + ": select must be an array");
            }
            int choices = sel == null ? 0 : sel.length();
            if (choices > maxSel) {
                throw bad(where + ": at most " + maxSel + " choices with table " + (t30 ? "30" : "23"));
            }
            for (int k = 0; k < choices; k++) {
                String w2 = where + " choice " + (k + 1);
                JSONObject c = sel.optJSONObject(k);
                if (c == null) {
                    throw bad(w2 + ": must be an object");
                }
                checkKeys(c, SELECT_KEYS, w2);
                label[k] = str(c, "label", "", w2);
                if (label[k].isEmpty()) {
                    // the app counts the leading non-empty labels only
                    throw bad(w2 + ": label must not be empty");
                }
                id[k] = str(c, "id", "", w2);
                if (!id[k].matches("[1-9]\\d*") || Integer.parseInt(id[k]) > textCount) {
                    throw bad(w2 + ": id must be a text of this sheet, 1.." + textCount);
                }
                nextNo[k] = str(c, "next_no", "", w2);
                if (!numbers.contains(nextNo[k])) {
                    // the app parses it when the sheet ends after this choice
                    throw bad(w2 + ": next_no must be a sheet number");
                }
                point[k] = str(c, "point", "", w2);
                if (!point[k].isEmpty() && !point[k].matches("-?\\d{1,9}")) {
                    throw bad(w2 + ": point must be an integer or \"\"");
                }
            }
            String begin = str(s, "select_begin_id", "", where);
            if (choices > 0) {
                if (!begin.matches("[1-9]\\d*") || Integer.parseInt(begin) >= textCount) {
                    throw bad(where + ": select_begin_id must name a text that is not the sheet's last (1.."
                            + (textCount - 1) + ")");
                }
                JSONObject bt = texts.optJSONObject(Integer.parseInt(begin) - 1);
                if (bt != null && "YES".equals(bt.optString("end"))) {
                    throw bad(where + ": the select_begin_id text must not have end YES");
                }
            } else if (!begin.isEmpty()) {
                throw bad(where + ": select_begin_id without choices");
            }

            open("scenario");
            leaf("scenario_no", no);
            leaf("next_no", next);
            char[] letters = "abcdefgh".toCharArray();
            for (int k = 0; k < maxSel; k++) {
                leaf("select_" + letters[k], label[k]);
            }
            for (int k = 0; k < maxSel; k++) {
                leaf("select_" + letters[k] + "_point", point[k]);
            }
            for (int k = 0; k < maxSel; k++) {
                leaf("select_" + letters[k] + "_id", id[k]);
            }
            for (int k = 0; k < maxSel; k++) {
                leaf("select_" + letters[k] + "_next_no", nextNo[k]);
            }
            leaf("select_begin_id", begin);
            open("texts");
            for (int t = 0; t < textCount; t++) {
                JSONObject tx = texts.optJSONObject(t);
                if (tx == null) {
                    throw bad(where + " text " + (t + 1) + ": must be an object");
                }
                writeText(tx, t + 1, where + " text " + (t + 1));
            }
            close();
            close();
        }

        private void writeText(JSONObject t, int number, String where) {
            checkKeys(t, t30 ? TEXT_KEYS_30 : TEXT_KEYS_23, where);
            String no = str(t, "no", Integer.toString(number), where);
            if (!no.equals(Integer.toString(number))) {
                throw bad(where + ": no must be its position \"" + number + "\" (choices address texts by position)");
            }
            String end = oneOf(t, "end", YES, where);
            String mode = str(t, "mode", "", where);
            String lower = mode.toLowerCase(Locale.ROOT);
            if (lower.equals("fullscreen")) {
                mode = MODE_FULLSCREEN;
            } else if (lower.equals("ringtone")) {
                mode = MODE_RINGTONE;
            } else if (!mode.isEmpty() && !mode.equals(MODE_FULLSCREEN) && !mode.equals(MODE_RINGTONE)) {
                throw bad(where + ": mode must be \"\", \"fullscreen\" or \"ringtone\"");
            }
            String back = imageRef(t, "backImg", where);
            String voice = str(t, "voice", "", where);
            if (!voice.isEmpty()) {
                if (voice.indexOf('.') < 0) {
                    throw bad(where + ": voice must be a file name with '.' or \"\"");
                }
                sounds.add(voice);
            }
            String brind = oneOf(t, "brind", BRINDS, where);
            String size = oneOf(t, "size", SIZES, where);
            String charVive = oneOf(t, "char_vive", YES, where);
            String strVive = oneOf(t, "str_vive", YES, where);
            String devVive = oneOf(t, "device_vive", YES, where);
            String scroll = oneOf(t, "scroll", t30 ? SCROLLS_30 : SCROLLS_23, where);
            String flush = oneOf(t, "flush", YES, where);
            if (!scroll.isEmpty()) {
                if (back.isEmpty()) {
                    throw bad(where + ": a scroll needs a backImg");
                }
                String second = secondBackground(back);
                if (second == null) {
                    throw bad(where + ": no second scroll background can be named from " + back);
                }
                checkImageName(second);
                referenced.add(second);
            }
            String text = str(t, "text", null, where);
            if (text == null) {
                throw bad(where + ": text is required");
            }
            checkLines(text, where);

            open("text");
            leaf("text_no", no);
            leaf("text_end", end);
            leaf("text_mode", mode);
            leaf("text_backImg", back);
            if (t30) {
                for (String k : new String[] {"accessory_1", "charImgL", "charImgR", "accessory_2"}) {
                    for (String ref : imageRefs(t, k, where)) {
                        leaf("text_" + k, ref);
                    }
                }
            } else {
                leaf("text_charImgR", imageRef(t, "charImgR", where));
                leaf("text_charImgL", imageRef(t, "charImgL", where));
                leaf("text_charImgRB", imageRef(t, "charImgRB", where));
                leaf("text_charImgLB", imageRef(t, "charImgLB", where));
            }
            leaf("text_voice", voice);
            leaf("text_brind", brind);
            leaf("text_size", size);
            leaf("text_char_vive", charVive);
            leaf("text_str_vive", strVive);
            leaf("text_device_vive", devVive);
            leaf("text_scroll", scroll);
            leaf("text_flush", flush);
            leaf("text_text", text);
            close();
        }

        /** Name the app looks up for the second scroll background (ViewGame.gameScenarioInit). */
        private String secondBackground(String back) {
            int dot = back.indexOf('.');
            if (dot < 1) {
                return null;
            }
            String head = back.substring(0, dot - 1);
            String tail = back.substring(dot);
            if (!t30) {
                return head + "b" + tail;
            }
            if (back.indexOf('a') != -1) {
                return head + "b" + tail;
            }
            if (back.indexOf('b') != -1) {
                return head + "a" + tail;
            }
            return null; // the app would load no second image and draw a null bitmap
        }

        /**
         * text_text rules (ScriptScenarioText.splitText, ScriptWbxmlPack.endTag): lines split at
         * [NEXT] (any case); each must start with "[digits]" naming a known speaker; the last
         * line after a [NEXT] must be at least 6 characters, and so must a text without [NEXT],
         * even when [USER_FIRST_NAME]/[USER_LAST_NAME] are replaced by empty names.
         */
        private void checkLines(String text, String where) {
            String plain = text.replaceAll("(?i)\\[USER_(FIRST|LAST)_NAME\\]", "");
            if (!plain.equals(plain.trim()) || !text.equals(text.trim())) {
                throw bad(where + ": text must not start or end with blanks");
            }
            List<String> lines = new ArrayList<>();
            String upper = plain.toUpperCase(Locale.ROOT);
            if (upper.length() != plain.length()) {
                throw bad(where + ": text contains a character whose upper case changes its length");
            }
            int start = 0;
            while (true) {
                int end = upper.indexOf("[NEXT]", start);
                if (end == -1) {
                    lines.add(plain.substring(start));
                    break;
                }
                lines.add(plain.substring(start, end));
                start = end + 6;
            }
            String last = lines.get(lines.size() - 1);
            if (last.length() < 6) {
                throw bad(where + ": the last line \"" + last + "\" is shorter than 6 characters; the app drops it");
            }
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (!line.matches("\\[\\d{1,2}\\][\\s\\S]*") || line.substring(line.indexOf(']') + 1).trim().isEmpty()) {
                    throw bad(where + ": line " + (i + 1) + " \"" + line + "\" must be \"[n]\" followed by text");
                }
                int sp = Integer.parseInt(line.substring(1, line.indexOf(']')));
                if (sp != NAMELESS && sp >= viewNameCount) {
                    throw bad(where + ": line " + (i + 1) + " speaker " + sp + " has no view_name (0.."
                            + (viewNameCount - 1) + " or 31)");
                }
                if (!line.equals(line.trim())) {
                    throw bad(where + ": line " + (i + 1) + " starts or ends with blanks (the app trims them)");
                }
            }
        }

        private String imageRef(JSONObject t, String key, String where) {
            String ref = str(t, key, "", where);
            if (!ref.isEmpty()) {
                checkImageName(ref);
                referenced.add(ref);
            }
            return ref;
        }

        private List<String> imageRefs(JSONObject t, String key, String where) {
            List<String> out = new ArrayList<>();
            if (!t.has(key)) {
                return out;
            }
            Object v = t.opt(key);
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                if (a.length() > 5) {
                    throw bad(where + ": " + key + " takes at most 5 images");
                }
                for (int i = 0; i < a.length(); i++) {
                    String ref = a.optString(i, "");
                    if (ref.isEmpty()) {
                        // an empty slot would stop the app's drawing loop there
                        throw bad(where + ": " + key + "[" + i + "] is empty");
                    }
                    checkImageName(ref);
                    referenced.add(ref);
                    out.add(ref);
                }
            } else {
                String ref = imageRef(t, key, where);
                if (!ref.isEmpty()) {
                    out.add(ref);
                }
            }
            return out;
        }

        private void checkImageName(String name) {
            if (!name.matches("[A-Za-z0-9_\\-]+\\.[A-Za-z0-9_.\\-]+")) {
                throw bad(where0 + ": image name \"" + name + "\" must be ASCII letters/digits with a '.'");
            }
            if (name.length() > NAME_FIELD) {
                throw bad(where0 + ": image name \"" + name + "\" is longer than " + NAME_FIELD + " bytes");
            }
        }

        // ---- WBXML writing

        private int token(String tag) {
            Integer i = tagIndex.get(tag);
            if (i == null) {
                throw new IllegalStateException("tag " + tag + " not in table");
            }
            return TAG_BASE + i;
        }

        private void open(String tag) {
            w.write(token(tag));
            depth++;
        }

        private void close() {
            w.write(0x01);
            depth--;
        }

        /** TAG 03 &lt;sjis&gt; 00 01: every leaf carries an inline string, even an empty one. */
        private void leaf(String tag, String value) {
            w.write(token(tag));
            w.write(0x03);
            byte[] b = sjis(value);
            w.write(b, 0, b.length);
            w.write(0x00);
            w.write(0x01);
        }

        private byte[] sjis(String s) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 0x20 || RISKY.indexOf(c) >= 0) {
                    throw bad(where0 + ": character U+" + String.format("%04X", (int) c) + " in \"" + s
                            + "\" is not safe in Shift_JIS here");
                }
            }
            CharsetEncoder enc = SJIS.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT);
            try {
                ByteBuffer bb = enc.encode(CharBuffer.wrap(s));
                byte[] b = new byte[bb.remaining()];
                bb.get(b);
                if (!new String(b, SJIS).equals(s)) {
                    throw bad(where0 + ": \"" + s + "\" does not survive Shift_JIS");
                }
                return b;
            } catch (CharacterCodingException e) {
                throw bad(where0 + ": \"" + s + "\" has a character Shift_JIS cannot carry");
            }
        }

        // ---- JSON helpers

        private RuntimeException bad(String msg) {
            return new IllegalArgumentException(msg);
        }

        private void checkKeys(JSONObject o, Set<String> allowed, String where) {
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (!k.startsWith("_") && !allowed.contains(k)) {
                    throw bad(where + ": unknown key \"" + k + "\"");
                }
            }
        }

        private String str(JSONObject o, String key, String def, String where) {
            if (!o.has(key) || o.isNull(key)) {
                return def;
            }
            Object v = o.opt(key);
            if (v instanceof String) {
                return (String) v;
            }
            if (v instanceof Number) {
                return String.valueOf(v);
            }
            throw bad(where + ": " + key + " must be a string");
        }

        private String oneOf(JSONObject o, String key, Set<String> allowed, String where) {
            String v = str(o, key, "", where);
            if (!allowed.contains(v)) {
                throw bad(where + ": " + key + " \"" + v + "\" is not one of " + allowed);
            }
            return v;
        }
    }

    // ------------------------------------------------------------------------------------------
    // images

    static String key(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    static byte[] png(String name, JSONObject spec) {
        boolean bg = name.toLowerCase(Locale.ROOT).startsWith("bg");
        int w = spec.optInt("w", bg ? 540 : 300);
        int h = spec.optInt("h", bg ? 960 : 600);
        if (w < 8 || h < 8 || w > 4096 || h > 4096) {
            throw new IllegalArgumentException("image " + name + ": size " + w + "x" + h + " out of range");
        }
        String shape = spec.optString("shape", bg ? "rect" : "ellipse");
        String label = spec.optString("label", key(name)).toUpperCase(Locale.ROOT);
        Color color = parseColor(spec.optString("color", ""), name);

        boolean opaque = shape.equals("rect");
        BufferedImage img = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(color);
            if (shape.equals("rect")) {
                g.fillRect(0, 0, w, h);
            } else if (shape.equals("ellipse")) {
                g.fillOval(1, 1, w - 2, h - 2);
            } else {
                throw new IllegalArgumentException("image " + name + ": shape must be rect or ellipse");
            }
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            double lum = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
            g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
            // backgrounds: label in the upper part, above the text window (which starts near
            // the middle of the screen)
            drawLabel(g, label, w, h, opaque ? h / 4 : h / 2);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(img, "png", out)) {
                throw new IllegalStateException("no PNG writer");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static Color parseColor(String s, String name) {
        if (s.isEmpty()) {
            // stable colour from the name
            int hsh = name.hashCode();
            return Color.getHSBColor((hsh & 0xFFFF) / 65536f, 0.45f, 0.75f);
        }
        if (!s.matches("#[0-9A-Fa-f]{6}")) {
            throw new IllegalArgumentException("image " + name + ": color must be #RRGGBB");
        }
        return new Color(Integer.parseInt(s.substring(1), 16));
    }

    /** Draws the label with a built-in 5x7 pixel font (no system fonts needed), centred. */
    static void drawLabel(Graphics2D g, String label, int w, int h, int centerY) {
        if (label.isEmpty()) {
            return;
        }
        int cols = label.length() * 6 - 1;
        int scale = Math.max(1, Math.min((w * 3 / 4) / cols, (h / 5) / 7));
        int x0 = (w - cols * scale) / 2;
        int y0 = centerY - 7 * scale / 2;
        for (int i = 0; i < label.length(); i++) {
            String[] glyph = GLYPHS.getOrDefault(label.charAt(i), GLYPHS.get('?'));
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph[row].charAt(col) == '#') {
                        g.fillRect(x0 + (i * 6 + col) * scale, y0 + row * scale, scale, scale);
                    }
                }
            }
        }
    }

    static final Map<Character, String[]> GLYPHS = new HashMap<>();

    private static void glyph(char c, String... rows) {
        GLYPHS.put(c, rows);
    }

    static {
        glyph('A', ".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('B', "####.", "#...#", "#...#", "####.", "#...#", "#...#", "####.");
        glyph('C', ".###.", "#...#", "#....", "#....", "#....", "#...#", ".###.");
        glyph('D', "####.", "#...#", "#...#", "#...#", "#...#", "#...#", "####.");
        glyph('E', "#####", "#....", "#....", "####.", "#....", "#....", "#####");
        glyph('F', "#####", "#....", "#....", "####.", "#....", "#....", "#....");
        glyph('G', ".###.", "#...#", "#....", "#.###", "#...#", "#...#", ".####");
        glyph('H', "#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#");
        glyph('I', ".###.", "..#..", "..#..", "..#..", "..#..", "..#..", ".###.");
        glyph('J', "..###", "...#.", "...#.", "...#.", "...#.", "#..#.", ".##..");
        glyph('K', "#...#", "#..#.", "#.#..", "##...", "#.#..", "#..#.", "#...#");
        glyph('L', "#....", "#....", "#....", "#....", "#....", "#....", "#####");
        glyph('M', "#...#", "##.##", "#.#.#", "#.#.#", "#...#", "#...#", "#...#");
        glyph('N', "#...#", "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#");
        glyph('O', ".###.", "#...#", "#...#", "#...#", "#...#", "#...#", ".###.");
        glyph('P', "####.", "#...#", "#...#", "####.", "#....", "#....", "#....");
        glyph('Q', ".###.", "#...#", "#...#", "#...#", "#.#.#", "#..#.", ".##.#");
        glyph('R', "####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#");
        glyph('S', ".####", "#....", "#....", ".###.", "....#", "....#", "####.");
        glyph('T', "#####", "..#..", "..#..", "..#..", "..#..", "..#..", "..#..");
        glyph('U', "#...#", "#...#", "#...#", "#...#", "#...#", "#...#", ".###.");
        glyph('V', "#...#", "#...#", "#...#", "#...#", "#...#", ".#.#.", "..#..");
        glyph('W', "#...#", "#...#", "#...#", "#.#.#", "#.#.#", "#.#.#", ".#.#.");
        glyph('X', "#...#", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "#...#");
        glyph('Y', "#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#..");
        glyph('Z', "#####", "....#", "...#.", "..#..", ".#...", "#....", "#####");
        glyph('0', ".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###.");
        glyph('1', "..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###.");
        glyph('2', ".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####");
        glyph('3', "#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###.");
        glyph('4', "...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#.");
        glyph('5', "#####", "#....", "####.", "....#", "....#", "#...#", ".###.");
        glyph('6', "..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###.");
        glyph('7', "#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#...");
        glyph('8', ".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###.");
        glyph('9', ".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##..");
        glyph('.', ".....", ".....", ".....", ".....", ".....", ".##..", ".##..");
        glyph('-', ".....", ".....", ".....", "#####", ".....", ".....", ".....");
        glyph('_', ".....", ".....", ".....", ".....", ".....", ".....", "#####");
        glyph(' ', ".....", ".....", ".....", ".....", ".....", ".....", ".....");
        glyph('?', ".###.", "#...#", "....#", "...#.", "..#..", ".....", "..#..");
    }

    private static Set<String> set(String... v) {
        return new LinkedHashSet<>(Arrays.asList(v));
    }

    private static void putInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
