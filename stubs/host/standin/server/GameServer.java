// Stand-in for the game's server: answers every request the app makes, computed from the request and catalogue.json.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
    public static final int DEFAULT_PORT = 8765;
    /** Key of the force-update flag in the appli_check_version reply (the app's define.UPDATEFLAG_PARAM). */
    public static final String UPDATE_FLAG_KEY = "update_flag";
    /** Scheme of links that re-enter the app (its contents_package string). */
    public static final String APP_SCHEME = "tohikapp";
    static final Charset SJIS = Charset.forName("Shift_JIS");
    /** System property (shared by every class loader of this JVM) naming the token of the instance bound to a port. */
    private static final String OWNER_KEY = "standin.server.token.";
    private static final String STOP_PATH = "/__standin/stop";
    /** The tracking library's AES key (jp.melviria.tracking.android.utils.Crypto), to read the "xa" its calls carry. */
    private static final String TRACK_AES_KEY = "YOUR_AES_KEY_16B";

    private static GameServer running;
    private static volatile Integer updateFlag;

    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private final String token = Long.toHexString(new Random().nextLong() ^ System.nanoTime());

    JSONObject catalogue;
    JSONObject scenarioFile; // scenarios.json beside the catalogue (scenario descriptions), or empty
    LinkedHashMap<String, Integer> files;
    final Map<String, User> users = new LinkedHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    /** One player as the server knows them. */
    static final class User {
        final String uid;
        String lastName = "", firstName = "", device = "", pushToken = "", seenNews = "", transferCode = "";
        String loginId = "", password = "", lastScenario = "";
        int lastStory;
        int[] pendingClear; // {story, type} of the route whose clear scenario "0" is being played
        final Map<String, Integer> progress = new TreeMap<>(); // "story-type" -> scenarios finished on that route
        final Set<String> purchases = new LinkedHashSet<>(); // payment ids
        final Map<String, Object> choices = new LinkedHashMap<>(); // scenario id -> choice_answer

        User(String uid) { this.uid = uid; }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("dlap_uid", uid).put("user_lname", lastName).put("user_fname", firstName).put("device", device)
                    .put("last_story", lastStory).put("last_scenario", lastScenario)
                    .put("progress", new JSONObject(progress)).put("purchases", new JSONArray(purchases))
                    .put("choices", new JSONObject(choices)).put("login_id", loginId);
            return o;
        }
    }

    /** One request as it arrived; json holds the decoded "ada" object (or the plain parameters when there is none). */
    public static final class Request {
        public final String method, path, route, query, body;
        public final Map<String, String> params;
        public final JSONObject json;
        public final Map<String, List<String>> headers;
        public volatile int status;

        Request(String method, String path, String route, String query, String body, Map<String, String> params,
                JSONObject json, Map<String, List<String>> headers) {
            this.method = method; this.path = path; this.route = route; this.query = query; this.body = body;
            this.params = params; this.json = json; this.headers = headers;
        }

        @Override public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " -> " + status + " " + json;
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status; final String type; final byte[] bytes;
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    private GameServer(int port) {
        this.port = port;
        load();
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized GameServer start(int port) {
        if (running != null && running.port == port) return running;
        if (running != null) running.stop();
        GameServer s = new GameServer(port);
        s.bind();
        running = s;
        return s;
    }

    public static GameServer start() { return start(DEFAULT_PORT); }

    /** The running server of this class loader, or null. */
    public static synchronized GameServer current() { return running; }

    public void stop() {
        synchronized (GameServer.class) {
            if (http != null) {
                http.stop(0);
                pool.shutdownNow();
                http = null;
                if (token.equals(System.getProperty(OWNER_KEY + port))) System.clearProperty(OWNER_KEY + port);
            }
            if (running == this) running = null;
        }
    }

    public int port() { return port; }

    private void bind() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // The port may be held by this stand-in loaded by another class loader of this JVM (test sandboxes):
            // ask that one to stop and take over; anything else holding the port is another process.
            String other = System.getProperty(OWNER_KEY + port);
            if (other == null) {
                throw new IllegalStateException("game server stand-in: port " + port
                        + " is already in use by another process; stop it or use another port", e);
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + STOP_PATH + "?token=" + other).openConnection();
                c.getResponseCode();
                c.disconnect();
            } catch (IOException ignored) {
                // it may already be gone
            }
            for (int i = 0; http == null; i++) {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                } catch (IOException again) {
                    if (i >= 100) throw new IllegalStateException("game server stand-in: cannot bind port " + port, again);
                    try { Thread.sleep(50); } catch (InterruptedException x) { Thread.currentThread().interrupt(); }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("game server stand-in: cannot bind port " + port, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty(OWNER_KEY + port, token);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("game server stand-in on http://127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- test accessors

    /** Reloads the catalogue and forgets users, purchases, recorded requests and the update-flag override. */
    public synchronized void reset() {
        users.clear();
        requests.clear();
        updateFlag = null;
        load();
    }

    private void load() {
        catalogue = Assets.loadCatalogue();
        scenarioFile = Assets.loadJson("scenarios.json");
        files = Assets.downloadFiles(catalogue);
    }

    /** Every request recorded since the last reset, oldest first. */
    public List<Request> requests() { return new ArrayList<>(requests); }

    /** Recorded requests whose route (path after the domain prefix) or path contains the given text. */
    public List<Request> requests(String pathPart) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.route.contains(pathPart) || r.path.contains(pathPart)) out.add(r);
        return out;
    }

    public void clearRequests() { requests.clear(); }

    /** Forces the appli_check_version answer (0 or 1); null returns to the catalogue's value. reset() clears it. */
    public static void setUpdateFlag(Integer flag) { updateFlag = flag; }

    /** Whether get_status flags the catalogue's news as new for each user until the user opens it (catalogue default) or never. */
    public synchronized void setNewsOncePerUser(boolean on) {
        JSONObject st = catalogue.optJSONObject("status");
        try {
            if (st == null) catalogue.put("status", st = new JSONObject());
            st.put("news_once_per_user", on);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records a purchase of a payment id (as item_buy_check receives it) for a user, creating the user if needed. */
    public synchronized void recordPurchase(String uid, String productId) { user(uid).purchases.add(productId); }

    /** The payment id of a story's scenario type, as appli_get_genre lists it under "item". */
    public synchronized String paymentId(int story, int type) {
        return String.format(catalogue.optString("payment_id_format", "p%d_%d"), story, type);
    }

    public synchronized String itemId(int story, int type) {
        return String.format(catalogue.optString("item_id_format", ".i%d_%d"), story, type);
    }

    /** Raises a download file's version by one (the app downloads it again); returns the new version. */
    public synchronized int bumpFileVersion(String fileName) {
        Integer v = files.get(fileName);
        if (v == null) throw new IllegalArgumentException("not in the download list: " + fileName);
        files.put(fileName, v + 1);
        return v + 1;
    }

    /** The download list: file name -> version. */
    public synchronized Map<String, Integer> fileVersions() { return new LinkedHashMap<>(files); }

    /** The live catalogue; changes apply to the following requests (until reset()). */
    public JSONObject catalogue() { return catalogue; }

    /** Creates a user as user_id_create would and returns the uid. */
    public synchronized String createUser() { return newUser().uid; }

    /** Ids of every user the server knows. */
    public synchronized List<String> userIds() { return new ArrayList<>(users.keySet()); }

    /** A snapshot of a user's state (names, progress per "story-type", purchases, choices), or null. */
    public synchronized JSONObject userState(String uid) {
        User u = users.get(uid);
        try {
            return u == null ? null : new JSONObject(u.toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Request rec = null;
        if (ex.getRequestURI().getPath().equals(STOP_PATH)) { // from a newer instance of this JVM taking the port
            boolean mine = ("token=" + token).equals(ex.getRequestURI().getRawQuery());
            ex.sendResponseHeaders(mine ? 200 : 403, -1);
            ex.close();
            if (mine) new Thread(this::stop, "game-server-standin-stop").start();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>(form(query));
            if (params.containsKey("xa")) params.putAll(form(decodeXa(params.get("xa")))); // tracking calls: record the query they carry
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject json = null;
            if (body.trim().startsWith("{") && !ctype.contains("urlencoded")) {
                json = toObject(decodeAda(body));
            } else if (!body.isEmpty()) {
                params.putAll(form(body));
            }
            if (json == null && params.containsKey("ada")) json = toObject(decodeAda(params.get("ada")));
            JSONObject in = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) if (!e.getKey().equals("ada")) in.put(e.getKey(), e.getValue());
            if (json != null) for (Iterator<String> it = json.keys(); it.hasNext();) { String k = it.next(); in.put(k, json.get(k)); }

            String prefix = "", route = path;
            if (route.startsWith("/test/")) { prefix = "/test"; route = route.substring(5); }
            boolean own = route.startsWith("/track/") || route.startsWith("/adv/") || route.startsWith("/banner/")
                    || route.startsWith("/update");
            if (!own) {
                // Strip "/<sub domain>/<domain>" (e.g. /tohik/renralia) so both the production and test entries work.
                int second = route.indexOf('/', 1), third = second < 0 ? -1 : route.indexOf('/', second + 1);
                if (third > 0) { prefix += route.substring(0, third); route = route.substring(third); }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host == null ? "127.0.0.1:" + port : host);
            rec = new Request(ex.getRequestMethod(), path, route, query, body, Collections.unmodifiableMap(params),
                    json != null ? json : new JSONObject(params), new LinkedHashMap<>(ex.getRequestHeaders()));
            requests.add(rec);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), route, in, params, origin, origin + prefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "game server stand-in error: " + e);
        }
        if (rec != null) rec.status = reply.status;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        byte[] b = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : reply.bytes;
        ex.sendResponseHeaders(reply.status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** Answers one request. route is the path after the domain prefix; base is the app's URL_DOMAIN as requested. */
    private Reply route(String method, String route, JSONObject in, Map<String, String> p, String origin, String base) throws JSONException {
        String r = route.length() > 1 && route.endsWith("/") ? route.substring(0, route.length() - 1) : route;
        if (r.startsWith("/track/")) {
            return text(200, r.equals("/track/status") ? "active" : "OK");
        }
        if (r.startsWith("/adv/")) return html(Pages.adInstall(this, p.get("ada")));
        if (r.startsWith("/banner/") && r.endsWith(".png")) {
            return new Reply(200, "image/png", Assets.image("banner_" + r.substring(8, r.length() - 4) + ".png"));
        }
        if (r.startsWith("/update")) return page(Pages.text(this, "update", null));
        if (r.startsWith("/init/")) {
            byte[] b = Assets.file(r.substring(6));
            return b == null ? notFound() : new Reply(200, mime(r), b);
        }
        if (r.startsWith("/script/")) return script(r);
        String uid = in.optString("dlap_uid", "");
        switch (r) {
            case "/cgi-bin/appli/user_id_create.cgi":
                return json(new JSONObject().put("data00", new JSONObject().put("dlap_uid", newUser().uid)));
            case "/cgi-bin/appli/identify_device.cgi":
                user(uid).device = in.optString("device_identifier_key");
                return json(new JSONObject().put("result", "1"));
            case "/cgi-bin/appli/appli_check_version.cgi": {
                Integer forced = updateFlag;
                return json(new JSONObject().put(UPDATE_FLAG_KEY, forced != null ? forced : catalogue.optInt("update_flag", 0)));
            }
            case "/cgi-bin/appli/appli_download_list.cgi": {
                JSONObject o = new JSONObject();
                int i = 0;
                for (Map.Entry<String, Integer> e : files.entrySet()) {
                    i++;
                    o.put(i < 10 ? "data0" + i : "data" + i, new JSONObject().put("file_name", e.getKey()).put("ver", String.valueOf(e.getValue())));
                }
                return json(o);
            }
            case "/cgi-bin/appli/get_status.cgi": return json(status(user(uid), in, origin, base));
            case "/cgi-bin/appli/appli_get_genre.cgi": return json(genres());
            case "/cgi-bin/appli/appli_get_scenario.cgi":
                return json(characters(user(uid), in.optInt("genre_id", 1), false));
            case "/cgi-bin/appli/appli_get_scenario_substory.cgi":
                return json(characters(user(uid), in.optInt("genre_id", 4), true));
            case "/cgi-bin/appli/appli_get_scenario_type.cgi":
                return json(storyTypes(user(uid), in.optInt("gstory_type_id", 0)));
            case "/cgi-bin/item/item_buy_check.cgi":
                return text(200, bought(users.get(uid), in.optString("product_id")) ? "1" : "0");
            case "/cgi-bin/appli/get_first_scenario_id.cgi": {
                List<String> route1 = scenarios(story(in.optInt("gstory_type_id", 0)), 1);
                return json(new JSONObject().put("scenario_id", route1.isEmpty() ? "NOT_FOUND" : route1.get(0)));
            }
            case "/cgi-bin/appli/user_play_check.cgi": return json(playCheck(user(uid), in));
            case "/php/billing/comfirm_ggl_receipt.php": return json(receipt(in, method));
            case "/cgi-bin/appli/user_chapter.cgi": return html(Pages.chapter(this, user(uid), p, base));
            case "/cgi-bin/appli/user_scene_list.cgi": return html(Pages.sceneList(this, user(uid), p, base));
            case "/cgi-bin/appli/pg.cgi": {
                JSONObject st = catalogue.optJSONObject("status");
                if (!uid.isEmpty() && st != null && !st.optString("news_filename").isEmpty() && st.optString("news_filename").equals(p.get("tf"))) {
                    user(uid).seenNews = p.get("tf");
                }
                return page(Pages.pg(this, p.get("tf"), base));
            }
            case "/cgi-bin/inquire/question.cgi":
            case "/cgi-bin/inquire/inquire.cgi": return page(Pages.question(this, p.get("tf"), uid, base));
            case "/cgi-bin/appli/user_transfer.cgi": return html(Pages.transfer(this, p, base));
            case "/edit_account": return html(Pages.editAccount(this, p, base));
            case "/login_top": return html(Pages.loginTop(this, p, base));
            case "/mail_magazine/cancel_input":
                return page(Pages.text(this, "mail_magazine_cancel", Pages.link(Pages.app("4"), "Back to the game")));
            default: return notFound();
        }
    }

    // ---------------------------------------------------------------- answers

    private JSONObject status(User u, JSONObject in, String origin, String base) throws JSONException {
        if (in.has("user_lname")) u.lastName = urlDecode(in.optString("user_lname"));
        if (in.has("user_fname")) u.firstName = urlDecode(in.optString("user_fname"));
        if (in.has("push_token")) u.pushToken = in.optString("push_token");
        JSONObject st = catalogue.optJSONObject("status");
        if (st == null) st = new JSONObject();
        JSONObject o = new JSONObject();
        JSONObject banners = st.optJSONObject("banners");
        for (int i = 1; i <= 4; i++) {
            JSONObject b = banners == null ? null : banners.optJSONObject(String.valueOf(i));
            String img = b == null ? "" : b.optString("image"), url = b == null ? "" : b.optString("url");
            if (!url.isEmpty() && !url.contains("://")) url = base + "/cgi-bin/appli/" + url;
            String suffix = i == 1 ? "" : "_" + i;
            o.put("lead_img_path" + suffix, img.isEmpty() ? "" : origin + "/banner/" + img + ".png");
            o.put("lead_url" + suffix, url);
        }
        String news = st.optString("news_filename", "");
        int newsFlag = 0;
        if (st.optBoolean("news_once_per_user", false) && !news.isEmpty() && !news.equals(u.seenNews)) {
            newsFlag = 1; // until this user opens the news page (pg.cgi?tf=<news>&dlap_uid=)
        }
        o.put("news_filename", news).put("news_flag", newsFlag);
        o.put("next_gstory_type_id", u.lastStory);
        o.put("last_scenario_name", title(u.lastScenario));
        o.put("incentive_flag", st.optInt("incentive_flag", 0));
        o.put("last_update", st.optInt("last_update", 0));
        o.put("pop_disp_span", st.optInt("pop_disp_span", 24));
        return o;
    }

    private JSONObject genres() throws JSONException {
        JSONObject genre = new JSONObject(), item = new JSONObject(), itemId = new JSONObject();
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length() && i < 4; i++) {
            JSONObject g = gs.optJSONObject(i);
            int newest = 0;
            JSONArray stories = g.optJSONArray("stories");
            for (int j = 0; stories != null && j < stories.length(); j++) {
                JSONObject s = stories.optJSONObject(j);
                if (s.optInt("display_flag", 1) == 1) newest = Math.max(newest, s.optInt("id"));
                JSONObject types = s.optJSONObject("types");
                for (Iterator<String> it = types.keys(); it.hasNext();) {
                    int t = Integer.parseInt(it.next());
                    item.put(s.optInt("id") + "-" + t, paymentId(s.optInt("id"), t));
                    itemId.put(s.optInt("id") + "-" + t, itemId(s.optInt("id"), t));
                }
            }
            genre.put(String.format("genre%02d", i), new JSONObject().put("m_genre_id", g.optInt("id"))
                    .put("display_flag", g.optInt("display_flag", 1)).put("new_flag", g.optInt("new_flag", 0))
                    .put("m_gstory_type_id", newest));
        }
        JSONObject pro = catalogue.optJSONObject("prologue");
        List<String> first = scenarios(pro, 1);
        JSONObject prologue = new JSONObject().put("type", pro == null ? 0 : pro.optInt("id")).put("id", first.isEmpty() ? "" : first.get(0));
        return new JSONObject().put("genre", genre).put("prologue", prologue).put("item", item).put("item_id", itemId);
    }

    private JSONObject characters(User u, int genreId, boolean withPayment) throws JSONException {
        JSONObject o = new JSONObject();
        JSONObject g = genre(genreId);
        JSONArray stories = g == null ? null : g.optJSONArray("stories");
        // In sort_number order: the app keeps the reply order as the carousel order and draws each by its sort_number.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; stories != null && i < stories.length(); i++) order.add(i);
        order.sort(Comparator.comparingInt(i -> stories.optJSONObject(i).optInt("sort_number", i + 1)));
        for (int k = 0; k < order.size(); k++) {
            int i = order.get(k);
            JSONObject s = stories.optJSONObject(i);
            JSONObject e = new JSONObject().put("m_gstory_type_id", String.valueOf(s.optInt("id")))
                    .put("display_flag", String.valueOf(s.optInt("display_flag", 1)))
                    .put("sort_number", String.valueOf(s.optInt("sort_number", i + 1)));
            if (withPayment || genreId == 4) e.put("payment_flag", owns(u, s.optInt("id"), 1) ? "1" : "0");
            o.put(String.format("scenario%02d", k), e);
        }
        return o;
    }

    private JSONObject storyTypes(User u, int storyId) throws JSONException {
        JSONObject o = new JSONObject();
        JSONObject s = story(storyId);
        if (s == null) return o;
        int g = genreOf(storyId);
        JSONObject types = s.optJSONObject("types");
        int n = 0;
        for (int t = 1; t <= 4; t++) {
            JSONObject type = types.optJSONObject(String.valueOf(t));
            if (type == null && g == 4) continue;
            o.put(String.format("scenario%02d", n++), new JSONObject().put("scenario_type", String.valueOf(t))
                    .put("display_flag", String.valueOf(type == null ? 0 : type.optInt("display_flag", 1)))
                    .put("sort_number", String.valueOf(type == null ? t : type.optInt("sort_number", t)))
                    .put("payment_flag", type != null && owns(u, storyId, t) ? "1" : "0"));
        }
        return o;
    }

    /** set_flag 0: a scenario starts; set_flag 1: it ended, so the user's progress on its route advances. A route the user does not own answers NOT_FOUND. */
    private JSONObject playCheck(User u, JSONObject in) throws JSONException {
        String id = in.optString("scenario_id", "");
        int setFlag = in.optInt("set_flag", 0);
        Object choices = in.opt("choice_answer");
        if (choices != null && !(choices instanceof JSONObject && ((JSONObject) choices).length() == 0)) u.choices.put(id, choices);
        int[] at = find(id);
        JSONObject o = new JSONObject();
        if (id.equals("0") || (at == null && in.optInt("gstory_type_id", -1) == 0)) {
            // The clear scenario shown after a route's last scenario.
            int[] done = u.pendingClear != null ? u.pendingClear : new int[] {u.lastStory, 1};
            if (setFlag == 0) return playReply("0", done[1], 0, false, false, false);
            u.pendingClear = null;
            boolean extra = genreOf(done[0]) == 4;
            return playReply("CLEAR", done[1], done[0], true, extra, false);
        }
        if (at == null || !owns(u, at[0], at[1])) return playReply("NOT_FOUND", 0, in.optInt("gstory_type_id", 0), true, true, false);
        int story = at[0], type = at[1], index = at[2];
        u.lastStory = story;
        u.lastScenario = id;
        if (setFlag == 0) return playReply(id, type, story, false, false, true);
        String key = story + "-" + type;
        u.progress.put(key, Math.max(u.progress.getOrDefault(key, 0), index + 1));
        List<String> route = scenarios(story(story), type);
        if (index + 1 < route.size()) return playReply(route.get(index + 1), type, story, false, false, true);
        u.pendingClear = new int[] {story, type};
        return playReply("CLEAR", type, 0, false, false, false);
    }

    private static JSONObject playReply(String next, int type, int story, boolean rootClear, boolean storyClear, boolean save) throws JSONException {
        return new JSONObject().put("scenario_id", next).put("m_scenario_type_id", String.valueOf(type))
                .put("m_gstory_type_id", String.valueOf(story)).put("root_clear", rootClear ? "1" : "0")
                .put("story_clear", storyClear ? "1" : "0").put("save_flag", save ? "1" : "0");
    }

    /** Registers a purchase only for the store's receipt of the requested item, POSTed. */
    private JSONObject receipt(JSONObject in, String method) throws JSONException {
        String item = in.optString("item_id", "");
        int[] st = product(item);
        JSONObject store = toObject(parseJson(in.optString("receipt", "")));
        if (st == null || in.optString("dlap_uid", "").isEmpty() || !"POST".equals(method) || store == null
                || !item.equals(store.optString("productId", null)) || store.optInt("purchaseState", -1) != 0) {
            return new JSONObject().put("result", "0");
        }
        user(in.optString("dlap_uid")).purchases.add(paymentId(st[0], st[1]));
        return new JSONObject().put("result", "1");
    }

    private Reply script(String r) throws JSONException {
        String[] parts = r.split("/"); // "", "script", g, t, "<id>.dat"
        if (parts.length != 5 || !parts[4].endsWith(".dat")) return notFound();
        String id = parts[4].substring(0, parts[4].length() - 4);
        JSONObject desc = description(id);
        if (desc == null) return notFound();
        try {
            byte[] file = ScenarioFile.build(desc);
            // The catalogue's "damaged_scripts" {id: offset} sends that byte as 0xFF: a file damaged on its way.
            JSONObject damaged = catalogue.optJSONObject("damaged_scripts");
            if (damaged != null && damaged.has(id)) file[damaged.getInt(id)] = (byte) 0xFF;
            return new Reply(200, "application/octet-stream", file);
        } catch (IllegalArgumentException e) {
            return text(500, "scenario " + id + " cannot be built: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- catalogue and users

    User user(String uid) {
        if (uid == null || uid.isEmpty()) return new User("");
        return users.computeIfAbsent(uid, User::new);
    }

    private User newUser() {
        String uid;
        do { uid = String.valueOf(1_000_000_000L + (long) (random.nextDouble() * 8_999_999_999L)); } while (users.containsKey(uid));
        User u = new User(uid);
        users.put(uid, u);
        return u;
    }

    JSONObject genre(int id) {
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length(); i++) if (gs.optJSONObject(i).optInt("id") == id) return gs.optJSONObject(i);
        return null;
    }

    /** The story (character or extra story) with this gstory_type_id, including the prologue. */
    JSONObject story(int id) {
        JSONObject pro = catalogue.optJSONObject("prologue");
        if (pro != null && pro.optInt("id") == id) return pro;
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length(); i++) {
            JSONArray ss = gs.optJSONObject(i).optJSONArray("stories");
            for (int j = 0; ss != null && j < ss.length(); j++) if (ss.optJSONObject(j).optInt("id") == id) return ss.optJSONObject(j);
        }
        return null;
    }

    int genreOf(int storyId) {
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length(); i++) {
            JSONArray ss = gs.optJSONObject(i).optJSONArray("stories");
            for (int j = 0; ss != null && j < ss.length(); j++) {
                if (ss.optJSONObject(j).optInt("id") == storyId) return gs.optJSONObject(i).optInt("id");
            }
        }
        return 0;
    }

    static JSONObject type(JSONObject story, int t) {
        JSONObject types = story == null ? null : story.optJSONObject("types");
        return types == null ? null : types.optJSONObject(String.valueOf(t));
    }

    /** The scenario ids of a route in play order. */
    static List<String> scenarios(JSONObject story, int t) {
        List<String> out = new ArrayList<>();
        JSONObject type = type(story, t);
        JSONArray a = type == null ? null : type.optJSONArray("scenarios");
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** {story, type, index} of a scenario id, or null. */
    int[] find(String scenarioId) {
        List<JSONObject> all = new ArrayList<>();
        if (catalogue.optJSONObject("prologue") != null) all.add(catalogue.optJSONObject("prologue"));
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length(); i++) {
            JSONArray ss = gs.optJSONObject(i).optJSONArray("stories");
            for (int j = 0; ss != null && j < ss.length(); j++) all.add(ss.optJSONObject(j));
        }
        for (JSONObject s : all) {
            for (int t = 1; t <= 4; t++) {
                int k = scenarios(s, t).indexOf(scenarioId);
                if (k >= 0) return new int[] {s.optInt("id"), t, k};
            }
        }
        return null;
    }

    /** {story, type} of a payment id or item id (with or without the store prefix), or null. */
    int[] product(String id) {
        if (id == null || id.isEmpty()) return null;
        JSONArray gs = catalogue.optJSONArray("genres");
        for (int i = 0; i < gs.length(); i++) {
            JSONArray ss = gs.optJSONObject(i).optJSONArray("stories");
            for (int j = 0; ss != null && j < ss.length(); j++) {
                int s = ss.optJSONObject(j).optInt("id");
                for (int t = 1; t <= 4; t++) {
                    if (type(ss.optJSONObject(j), t) == null) continue;
                    if (id.equals(paymentId(s, t)) || id.equals(itemId(s, t)) || id.endsWith(itemId(s, t))) return new int[] {s, t};
                }
            }
        }
        return null;
    }

    /** Whether a user may read a route: the type is free, or the user bought its payment id. */
    boolean owns(User u, int story, int t) {
        JSONObject type = type(story(story), t);
        if (type == null) return false;
        return type.optBoolean("free", false) || (u != null && u.purchases.contains(paymentId(story, t)));
    }

    private boolean bought(User u, String productId) {
        int[] st = product(productId);
        if (st != null && type(story(st[0]), st[1]).optBoolean("free", false)) return true;
        return u != null && (u.purchases.contains(productId) || (st != null && u.purchases.contains(paymentId(st[0], st[1]))));
    }

    /**
     * A scenario's description: the catalogue's "scenarios", then scenarios.json, else the catalogue's "default"
     * with app_name set to the id (only for ids the catalogue knows, and "0"); null when there is none.
     */
    JSONObject description(String id) throws JSONException {
        JSONObject mine = catalogue.optJSONObject("scenarios");
        JSONObject d = mine == null ? null : mine.optJSONObject(id);
        if (d == null && !id.equals("default")) d = scenarioFile.optJSONObject(id);
        if (d == null && mine != null && mine.optJSONObject("default") != null && (id.equals("0") || find(id) != null)) {
            d = new JSONObject(mine.getJSONObject("default").toString()).put("app_name", id);
        }
        return d;
    }

    /** A scenario's title: its description's "title" or "game_name", else "Chapter n". */
    String title(String scenarioId) {
        if (scenarioId == null || scenarioId.isEmpty()) return "";
        JSONObject mine = catalogue.optJSONObject("scenarios");
        JSONObject d = mine == null ? null : mine.optJSONObject(scenarioId);
        if (d == null) d = scenarioFile.optJSONObject(scenarioId);
        String t = d == null ? "" : d.optString("title", d.optString("game_name", ""));
        if (!t.isEmpty()) return t;
        int[] at = find(scenarioId);
        return at == null ? scenarioId : "Chapter " + (at[2] + 1);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes an "ada" value: JSON text, or Base64 of JSON text; null when it is neither. */
    static Object decodeAda(String s) {
        if (s == null) return null;
        if (s.startsWith("~")) s = s.substring(1); // the app's ApiConnectMgr.pass mark before URL-safe Base64
        Object o = parseJson(s.trim());
        for (Base64.Decoder d : new Base64.Decoder[] {Base64.getDecoder(), Base64.getUrlDecoder(), Base64.getMimeDecoder()}) {
            if (o != null) break;
            try {
                o = parseJson(new String(d.decode(s.trim()), StandardCharsets.UTF_8).trim());
            } catch (IllegalArgumentException ignored) {
                // not Base64 of this kind
            }
        }
        return o;
    }

    /** Decodes the tracking library's "xa": Base64 of its query, AES-encrypted with the library's key (utils/Crypto.AES_KEY); "" when it is not. */
    static String decodeXa(String xa) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(TRACK_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(xa)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Object parseJson(String t) {
        try {
            if (t.startsWith("{")) return new JSONObject(t);
            if (t.startsWith("[")) return new JSONArray(t);
        } catch (JSONException ignored) {
            // not JSON
        }
        return null;
    }

    private static JSONObject toObject(Object o) {
        if (o instanceof JSONObject) return (JSONObject) o;
        if (o instanceof JSONArray && ((JSONArray) o).optJSONObject(0) != null) return ((JSONArray) o).optJSONObject(0);
        return null;
    }

    private static Reply json(JSONObject o) {
        // org.json writes "/" as "\/"; plain slashes keep 0x5C (a yen sign in some Shift_JIS tables) out of the reply.
        return new Reply(200, "application/json; charset=Shift_JIS", o.toString().replace("\\/", "/").getBytes(SJIS));
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply page(String s) { return s == null ? notFound() : html(s); }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() { return text(404, "not found"); }

    private static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".bmp")) return "image/bmp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ogg")) return "audio/ogg";
        return "application/octet-stream";
    }
}
