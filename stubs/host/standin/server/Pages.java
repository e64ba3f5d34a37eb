// Stand-in for the game's server: the small HTML pages the app shows in its WebViews or the browser.
package standin.server;

import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Pages {
    private Pages() {}

    static String app(String viewAndParams) { return GameServer.APP_SCHEME + "://view_id=" + viewAndParams; }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A link paragraph; the href keeps bare '&' so the URL in the page is exactly the one the app sees. */
    static String link(String href, String text) {
        return "<p><a href=\"" + href.replace("\"", "%22").replace("<", "%3C").replace(">", "%3E") + "\">" + esc(text) + "</a></p>\n";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    private static String paragraphs(JSONObject p) {
        StringBuilder b = new StringBuilder();
        JSONArray body = p.optJSONArray("body");
        for (int i = 0; body != null && i < body.length(); i++) b.append("<p>").append(esc(body.optString(i))).append("</p>\n");
        return b.toString();
    }

    /** A text page from the catalogue's "pages", with an optional extra link block; null when unknown. */
    static String text(GameServer s, String key, String extra) {
        JSONObject pages = s.catalogue.optJSONObject("pages");
        JSONObject p = pages == null || key == null ? null : pages.optJSONObject(key);
        if (p == null) return null;
        return page(p.optString("title", key), paragraphs(p) + (extra == null ? "" : extra));
    }

    /** user_chapter.cgi: per route of the story, the scenarios this user may start (view_id=65 links). */
    static String chapter(GameServer s, GameServer.User u, Map<String, String> q, String base) throws JSONException {
        String self = base + "/cgi-bin/appli/user_chapter.cgi";
        int id = parse(q.get("gstory_id"));
        JSONObject story = s.story(id);
        if (story == null) return page("Chapters", "<p>Unknown story.</p>\n" + link(self + "?view_id=67", "Back to characters"));
        StringBuilder b = new StringBuilder("<p>" + esc(story.optString("profile")) + "</p>\n");
        JSONObject names = s.catalogue.optJSONObject("type_names");
        for (int t = 1; t <= 4; t++) {
            JSONObject type = GameServer.type(story, t);
            if (type == null || type.optInt("display_flag", 1) != 1) continue;
            b.append("<h2>").append(esc(names == null ? "Story " + t : names.optString(String.valueOf(t)))).append("</h2>\n");
            if (!s.owns(u, id, t)) {
                b.append("<p>Not purchased yet.</p>\n").append(link(self + "?view_id=68&m_gstory_type_id=" + id, "Open the profile to buy it"));
                continue;
            }
            List<String> route = GameServer.scenarios(story, t);
            int done = u.progress.getOrDefault(id + "-" + t, 0);
            for (int i = 0; i < route.size(); i++) {
                String label = s.title(route.get(i));
                if (i < done) b.append(link(self + "?view_id=65&scenario_id=" + route.get(i), label + " (read)"));
                else if (i == done) b.append(link(self + "?view_id=65&scenario_id=" + route.get(i), label + " (next)"));
                else b.append("<p>").append(esc(label)).append(" (locked)</p>\n");
            }
            if (done >= route.size()) b.append("<p>Route cleared.</p>\n");
        }
        b.append("<h2>More</h2>\n").append(link(self + "?view_id=68&m_gstory_type_id=" + id, "Profile of " + story.optString("name")));
        JSONObject genre = s.genre(s.genreOf(id));
        JSONArray others = genre == null ? null : genre.optJSONArray("stories");
        for (int i = 0; others != null && i < others.length(); i++) {
            JSONObject o = others.getJSONObject(i);
            if (o.getInt("id") != id && o.optInt("display_flag", 1) == 1) {
                b.append(link(self + "?view_id=68&m_gstory_type_id=" + o.getInt("id"), "Profile of " + o.optString("name")));
            }
        }
        b.append(link(self + "?view_id=67", "Back to characters"));
        return page(story.optString("name") + " - Chapters", b.toString());
    }

    /** user_scene_list.cgi: the scenes of an extra story with what this user has read; view_id=69 goes back. */
    static String sceneList(GameServer s, GameServer.User u, Map<String, String> q, String base) {
        int id = parse(q.get("gstory_id"));
        JSONObject story = s.story(id);
        StringBuilder b = new StringBuilder();
        if (story == null) {
            b.append("<p>Unknown story.</p>\n");
        } else {
            for (int t = 1; t <= 4; t++) {
                List<String> route = GameServer.scenarios(story, t);
                int done = u.progress.getOrDefault(id + "-" + t, 0);
                for (int i = 0; i < route.size(); i++) {
                    b.append("<p>").append(esc(s.title(route.get(i)))).append(i < done ? " (read)" : " (not read yet)").append("</p>\n");
                }
            }
        }
        b.append(link(base + "/cgi-bin/appli/user_scene_list.cgi?view_id=69", "Back"));
        return page((story == null ? "" : story.optString("name") + " - ") + "Scenes", b.toString());
    }

    /** pg.cgi?tf=: news and banner pages from the catalogue, or person_correlation_chart_<story>. */
    static String pg(GameServer s, String tf, String base) throws JSONException {
        String chart = "person_correlation_chart_";
        if (tf != null && tf.startsWith(chart)) {
            int id = parse(tf.substring(chart.length()));
            JSONObject genre = s.genre(s.genreOf(id));
            if (genre == null) return null;
            StringBuilder b = new StringBuilder("<ul>\n");
            JSONArray ss = genre.getJSONArray("stories");
            for (int i = 0; i < ss.length(); i++) {
                JSONObject o = ss.getJSONObject(i);
                if (o.optInt("display_flag", 1) != 1 && o.getInt("id") != id) continue;
                String name = esc(o.optString("name"));
                b.append("<li>").append(o.getInt("id") == id ? "<b>" + name + "</b>" : name)
                        .append(": ").append(esc(o.optString("profile"))).append("</li>\n");
            }
            return page(genre.optString("name") + " - Who is who", b.append("</ul>\n").toString());
        }
        return text(s, tf, null);
    }

    /** question.cgi / inquire.cgi: help, FAQ, contact and the privacy panel (closed by a view_id=4 link). */
    static String question(GameServer s, String tf, String uid, String base) throws JSONException {
        JSONObject pages = s.catalogue.optJSONObject("pages");
        JSONObject p = pages == null || tf == null ? null : pages.optJSONObject(tf);
        if (p == null) return null;
        String extra;
        if ("mailregist_privacy".equals(tf)) {
            extra = link(base + "/cgi-bin/inquire/question.cgi?view_id=4", "Close");
        } else {
            extra = p.has("mail") ? link("mailto:" + p.getString("mail") + "?subject=Inquiry%20from%20user%20" + uid, "Write to us") : "";
            extra += link(app("4"), "Back to the game");
        }
        return text(s, tf, extra);
    }

    /** user_transfer.cgi: shows this account's code and links that move the app to another account (old_uid=). */
    static String transfer(GameServer s, Map<String, String> q, String base) {
        String self = base + "/cgi-bin/appli/user_transfer.cgi";
        String oldUid = q.get("old_uid");
        if (q.containsKey("transfer_uid") && oldUid != null) {
            s.user(oldUid);
            return page("Data take-over", "<p>This device now plays with user id " + esc(oldUid) + ".</p>\n" + link(app("4"), "Back to the game"));
        }
        GameServer.User u = s.user(q.getOrDefault("dlap_uid", ""));
        if (u.transferCode.isEmpty()) u.transferCode = "T" + u.uid;
        StringBuilder b = new StringBuilder("<p>Your user id: <b>" + esc(u.uid) + "</b>. Write it down to take this data to another device.</p>\n");
        b.append(link(self + "?transfer_uid=" + u.transferCode + "&old_uid=" + u.uid + "&", "Keep playing with this data"));
        b.append("<form method=\"get\" action=\"").append(esc(self)).append("\">\n<input type=\"hidden\" name=\"transfer_uid\" value=\"")
                .append(esc(u.transferCode)).append("\">\n<p>User id to take over: <input type=\"text\" name=\"old_uid\"></p>\n")
                .append("<p><input type=\"submit\" value=\"Take over\"></p>\n</form>\n");
        for (String other : s.users.keySet()) {
            if (!other.equals(u.uid) && !other.isEmpty()) {
                b.append(link(self + "?transfer_uid=" + u.transferCode + "&old_uid=" + other + "&", "Take over user " + other));
            }
        }
        b.append(link(app("4"), "Back to the game"));
        return page("Data take-over", b.toString());
    }

    /** edit_account/: sets a login id and password for the user; a finished edit returns to the title (view_id=4). */
    static String editAccount(GameServer s, Map<String, String> q, String base) {
        String uid = q.getOrDefault("dlap_uid", "");
        String login = q.getOrDefault("login_id", ""), pass = q.getOrDefault("password", "");
        if (!uid.isEmpty() && !login.isEmpty() && !pass.isEmpty()) {
            GameServer.User u = s.user(uid);
            u.loginId = login;
            u.password = pass;
            return page("Account", "<p>Saved. You can log in with " + esc(login) + " on another device.</p>\n" + link(app("4"), "Back to the game"));
        }
        return page("Account", form(base + "/edit_account/", uid, "Save") + link(app("4"), "Back to the game"));
    }

    /** login_top/: logs in with a login id and password; success re-enters the app with view_id=6&dlap_uid=. */
    static String loginTop(GameServer s, Map<String, String> q, String base) {
        String login = q.getOrDefault("login_id", ""), pass = q.getOrDefault("password", "");
        if (!login.isEmpty()) {
            for (GameServer.User u : s.users.values()) {
                if (login.equals(u.loginId) && pass.equals(u.password)) {
                    return page("Log in", "<p>Welcome back.</p>\n" + link(app("6&dlap_uid=" + u.uid), "Continue with user " + u.uid));
                }
            }
            return page("Log in", "<p>Login id or password is wrong.</p>\n" + form(base + "/login_top/", null, "Log in") + link(app("4"), "Back to the game"));
        }
        return page("Log in", form(base + "/login_top/", null, "Log in") + link(app("4"), "Back to the game"));
    }

    /** A login-id/password form; uid null: no user id field, "": a user id field to fill in, else a hidden one. */
    private static String form(String action, String uid, String button) {
        return "<form method=\"get\" action=\"" + esc(action) + "\">\n"
                + (uid == null ? "" : uid.isEmpty() ? "<p>User id: <input type=\"text\" name=\"dlap_uid\"></p>\n"
                        : "<input type=\"hidden\" name=\"dlap_uid\" value=\"" + esc(uid) + "\">\n")
                + "<p>Login id: <input type=\"text\" name=\"login_id\"></p>\n<p>Password: <input type=\"password\" name=\"password\"></p>\n"
                + "<p><input type=\"submit\" value=\"" + esc(button) + "\"></p>\n</form>\n";
    }

    /** The ad-install conversion page opened in the browser on first launch. */
    static String adInstall(GameServer s, String ada) {
        Object o = GameServer.decodeAda(ada);
        JSONObject j = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        String ext = j.optString("extarnalAdUrl", "");
        String extra = ext.startsWith("http") ? link(ext, "Continue") : "";
        String t = text(s, "ad_install", extra + link(app("100"), "Open the game"));
        return t != null ? t : page("Welcome", extra + link(app("100"), "Open the game"));
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
