// Stand-in for the game's server: the catalogue file, the download-list files and the images it serves.
package standin.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

final class Assets {
    /** Where the catalogue and files/ lie, relative to the project root; also their class-path location. */
    static final String DIR = "stubs/host/standin/server/";
    static final String RESOURCE_DIR = "/standin/server/";

    private Assets() {}

    /** Reads a file kept beside the code: by path from the working directory first, then from the class path. */
    static byte[] read(String name) {
        try {
            Path p = Paths.get(DIR + name);
            if (Files.isRegularFile(p)) return Files.readAllBytes(p);
            try (InputStream in = Assets.class.getResourceAsStream(RESOURCE_DIR + name)) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** A JSON object file kept beside the code, or an empty object when it is missing. */
    static JSONObject loadJson(String name) {
        byte[] b = read(name);
        try {
            return b == null ? new JSONObject() : new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(name + " is not valid JSON: " + e.getMessage(), e);
        }
    }

    static JSONObject loadCatalogue() {
        byte[] b = read("catalogue.json");
        if (b == null) {
            throw new IllegalStateException("catalogue not found: neither " + Paths.get(DIR + "catalogue.json").toAbsolutePath()
                    + " nor class-path resource " + RESOURCE_DIR + "catalogue.json");
        }
        try {
            return new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json is not valid JSON: " + e.getMessage(), e);
        }
    }

    /**
     * The download list in a fixed order: the catalogue's "files", then the images every story needs (names as the
     * screens format them), each with its version (catalogue "image_version" unless "files" names it).
     */
    static LinkedHashMap<String, Integer> downloadFiles(JSONObject cat) {
        LinkedHashMap<String, Integer> files = new LinkedHashMap<>();
        JSONObject listed = cat.optJSONObject("files");
        if (listed != null) {
            for (Iterator<String> it = listed.keys(); it.hasNext();) {
                String k = it.next();
                files.put(k, listed.optInt(k, 1));
            }
        }
        int v = cat.optInt("image_version", 1);
        JSONArray genres = cat.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            JSONObject genre = genres.optJSONObject(i);
            int s = genre.optInt("id");
            JSONArray stories = genre.optJSONArray("stories");
            for (int j = 0; stories != null && j < stories.length(); j++) {
                int id = stories.optJSONObject(j).optInt("id");
                if (s == 4) {
                    int n = id % 100;
                    add(files, String.format("bg_discrip_s%d_%02d.png", s, n), v);
                    add(files, String.format("button_buy_s%d_%02d.png", s, n), v);
                    add(files, String.format("button_select_s%d_%02d.png", s, n), v);
                    add(files, String.format("button_select_s%d_%02d_paid.png", s, n), v);
                } else {
                    add(files, String.format("bg_discrip_s%d_%02d.png", s, id), v);
                    for (int t = 1; t <= 4; t++) {
                        add(files, String.format("button_buy_s%d_st%02d_%02d.png", s, t, id), v);
                        add(files, String.format("button_buy_s%d_st%02d_%02d_off.png", s, t, id), v);
                    }
                }
            }
            if (stories != null && stories.length() > 0) {
                if (s == 4) {
                    add(files, String.format("button_buy_s%d_paid.png", s), v);
                } else {
                    for (int t = 1; t <= 4; t++) add(files, String.format("button_buy_s%d_st%02d_paid.png", s, t), v);
                }
            }
        }
        return files;
    }

    private static void add(Map<String, Integer> files, String name, int v) {
        if (!files.containsKey(name)) files.put(name, v);
    }

    /** Bytes of a download file: a file of that name under files/, else a silent sound or a generated image. */
    static byte[] file(String name) {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        byte[] b = read("files/" + name);
        if (b != null) return b;
        String lower = name.toLowerCase();
        if (lower.endsWith(".ogg")) return read("files/silence.ogg");
        if (lower.endsWith(".mp3")) return read("files/silence.mp3");
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".bmp")) {
            return image(name);
        }
        return null;
    }

    private static final Pattern NUM = Pattern.compile("_(\\d+)(?:_paid|_off)?\\.");
    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();

    /** A generated image: one solid shape whose colour tells the kind and state, with a short word on buttons. */
    static synchronized byte[] image(String name) {
        byte[] cached = IMAGES.get(name);
        if (cached != null) return cached;
        System.setProperty("java.awt.headless", "true");
        String base = name.replaceFirst("\\.[A-Za-z]+$", "");
        Matcher m = NUM.matcher(name);
        String num = m.find() ? m.group(1) : "";
        int w = 240, h = 72;
        Color c;
        String word;
        if (base.startsWith("bg_discrip")) {
            w = 540; h = 960; c = new Color(0x2E4A7A); word = "Story " + num;
        } else if (base.startsWith("bg_storyselect")) {
            w = 540; h = 960; c = new Color(0x6A2E7A); word = "New";
        } else if (base.startsWith("button_buy") && base.endsWith("_off")) {
            c = new Color(0x8A8A8A); word = "Off";
        } else if (base.startsWith("button_buy") && base.endsWith("_paid")) {
            c = new Color(0x2E9E4F); word = "Paid";
        } else if (base.startsWith("button_buy")) {
            c = new Color(0xF0A020); word = "Buy";
        } else if (base.startsWith("button_select") && base.endsWith("_paid")) {
            h = 100; c = new Color(0x2E9E9E); word = "Read " + num;
        } else if (base.startsWith("button_select")) {
            h = 100; c = new Color(0xC05A9A); word = "Story " + num;
        } else if (base.startsWith("banner_")) {
            w = 500; h = 120; c = new Color(0xE8D040); word = base.substring(7);
        } else {
            c = new Color(0xB040B0); word = base;
        }
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        g.fillRoundRect(2, 2, w - 4, h - 4, Math.min(w, h) / 3, Math.min(w, h) / 3);
        Color ink = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 160_000 ? Color.BLACK : Color.WHITE;
        g.setColor(ink);
        g.setStroke(new BasicStroke(3));
        g.drawRoundRect(2, 2, w - 5, h - 5, Math.min(w, h) / 3, Math.min(w, h) / 3);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, 40)));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(word, (w - fm.stringWidth(word)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        } catch (Throwable noFonts) {
            // Without fonts the image keeps its shape and colour only.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            String fmt = name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") ? "jpg"
                    : name.toLowerCase().endsWith(".bmp") ? "bmp" : "png";
            ImageIO.write(im, fmt, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        IMAGES.put(name, out.toByteArray());
        return out.toByteArray();
    }
}
