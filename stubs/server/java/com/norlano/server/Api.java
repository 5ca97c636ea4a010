// Part of the stand-in for the app's backend host (see Server): the API endpoints.
package com.norlano.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.norlano.server.Store.json;
import static com.norlano.server.Store.now;
import static com.norlano.server.Store.put;

/**
 * Stands in for the backend's API: one dispatch over the paths the app calls (and the pages its
 * replies point to), each answered from and written to the Store. Replies use the app's envelope
 * (state 0 = success, msg; lists in "list" with last_data, paged by last_id = the last row's uid).
 */
final class Api {
    private static final int PAGE = 10;

    /** One request: path below /v3/, params from query and body, uploaded files, the base URL it came to. */
    static final class Req {
        String path;
        String base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JSONObject user;

        String get(String key) {
            String value = p.get(key);
            return value == null ? "" : value;
        }

        boolean flag(String key) {
            return get(key).equals("1") || get(key).equalsIgnoreCase("true");
        }

        int num(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    Object handle(Req r) throws Exception {
        r.user = null;
        for (JSONObject user : store.where("users", "uid", r.get("local_id"))) {
            if (!r.get("token").isEmpty() && user.optString("token").equals(r.get("token"))) {
                r.user = user;
            }
        }
        if (r.path.startsWith("img/") || r.path.startsWith("upload/") || r.path.startsWith("files/")) {
            return store.file(r.path);
        }
        if (r.path.matches("latex_q\\d+\\.png")) {
            // A formula picture: the app keeps only its file name and asks for it below the API base.
            return store.file("img/" + r.path);
        }
        JSONObject notice = first(store.where("notices", "path", r.path));
        if (notice != null) {
            // A server notice (state 5): the app shows msg in a dialog whose button opens the action.
            return json("state", 5, "msg", notice.optString("msg"), "action", notice.optString("action"),
                    "action_url", abs(r, notice.optString("action_url")), "cancel", notice.optInt("cancel"),
                    "close", notice.optInt("close"));
        }
        switch (r.path) {
            // app start
            case "config/tabs": return ok("list", store.array("tabs"));
            case "config/config": return config(r);
            case "config/startAd": return ok("list", images(r, store.db.optJSONArray("start_ads")));
            case "config/aboutUs": return aboutUs(r);
            case "config/hotWords": return ok("title", "热门搜索", "list", hotWords(r));
            case "order/expireVideo": return expireVideo(r);
            // pager tabs and their lists
            case "main/tabs": return tabs(r, "main");
            case "board/tabs": return tabs(r, r.get("type").equals("1") ? "news" : "forum");
            case "subject/tabs": return tabs(r, "subject");
            case "study/tabs": return tabs(r, "study");
            case "main/list": return mainList(r);
            case "course/list": return courseList(r);
            case "material/list": return materialList(r);
            // share
            case "share/shareInfo": return shareInfo(r);
            case "share/post": return sharePost(r);
            case "share/page": return sharePage(r);
            // user
            case "user/login": return login(r);
            case "user/register": return register(r);
            case "user/activity": return activity(r);
            case "user/score": return score(r);
            case "user/setting": return setting(r);
            case "user/userInfo": return userInfo(r);
            case "school/select": return schools(r);
            case "college/search": return search(r, "colleges");
            case "major/category": return search(r, "majors");
            case "board/search": return boardSearch(r);
            // addresses, orders, cart
            case "address/list": return addressList(r);
            case "address/setDefault": return addressDefault(r);
            case "address/delete": return r.user == null ? login() : deleteOwn(r, "addresses", r.get("address_id"), "地址已删除");
            case "address/edit": return addressEdit(r);
            case "address/save": return addressSave(r);
            case "order/list": return orderList(r);
            case "order/detail": return orderDetail(r);
            case "order/delete": return r.user == null ? login() : deleteOwn(r, "orders", r.get("order_id"), "订单已删除");
            case "order/purchase": return purchase(r);
            case "order/create": return orderCreate(r);
            case "cart/add": return cartAdd(r);
            case "cart/list": return cartList(r);
            case "cart/delete": return cartDelete(r);
            case "meal/detail": return itemDetail(r, "meals", r.get("meal_id"));
            case "goods/detail": return itemDetail(r, "goods", r.get("goods_id"));
            case "course/receive": return receive(r);
            case "qrcode/scan": return scan(r);
            case "user/webLogin": return webLogin(r);
            case "survey/view": return survey(r);
            case "board/manage": return manage(r, r.get("type").equals("1") ? "news" : "forum");
            case "board/save": return saveManaged(r, r.get("type").equals("1") ? "news" : "forum");
            case "subject/manage": return manage(r, "subject");
            case "subject/save": return saveManaged(r, "subject");
            case "user/sendCode": return sendCode(r);
            case "user/imageCode": return imageCode(r);
            // courses and videos
            case "course/detail": return courseDetail(r);
            case "course/view": return courseView(r);
            case "course/video": return courseVideo(r);
            case "course/relate": return courseRelate(r);
            case "course/mycourse": return myCourses(r);
            case "course/mybrowse": return myBrowse(r);
            case "team/view": return teamView(r);
            case "teacher/view": return teacherView(r);
            case "video/detail": return videoDetail(r);
            case "video/like": return videoLike(r);
            // news
            case "news/list": return newsList(r);
            case "news/view": return newsView(r);
            case "news/mark": return mark(r, "news", r.get("news_id"));
            case "news/replyList": return newsReplies(r);
            case "news/reply": return postReply(r, "news_replies", "news_id", r.get("news_id"));
            case "news/likeReply": return like(r, "news_replies", r.get("reply_id"));
            case "news/deleteReply": return deleteReply(r, "news_replies", "news_id");
            // forum
            case "topic/list": return topicList(r);
            case "topic/view": return topicView(r);
            case "topic/post": return topicPost(r);
            case "topic/reply": return postReply(r, "replies", "topic_id", r.get("topic_id"));
            case "topic/mark": return mark(r, "topics", r.get("topic_id"));
            case "topic/likeTopic": return like(r, "topics", r.get("topic_id"));
            case "topic/likeReply": return like(r, "replies", r.get("reply_id"));
            case "topic/deleteTopic": return deleteTopic(r);
            case "topic/deleteReply": return deleteReply(r, "replies", "topic_id");
            case "topic/move": return moveTopic(r);
            // study material and questions
            case "material/detail": return materialDetail(r);
            case "material/page": return chapterPage(r);
            case "question/paper": return paper(r);
            case "question/answer": return answer(r);
            case "question/mark": return mark(r, "questions", r.get("question_id"));
            case "question/markList": return markedQuestions(r);
            case "article/view": return article(r, store.find("articles", r.get("article_id")));
            case "article/guide": return article(r, first(store.where("articles", "type", r.get("type"))));
            case "file/view": return fileView(r);
            // messages, feedback
            case "message/list": return messageList(r);
            case "message/view": return messageView(r);
            case "message/post": return messagePost(r);
            case "suggestion/post": return suggestion(r);
            // words
            case "dict/view": return dictView(r);
            case "dict/backup": return dictBackup(r);
            case "dict/restore": return dictRestore(r);
            // uploads
            case "file/upload": return upload(r);
            default: return fail(1, "未知接口：" + r.path);
        }
    }

    // ---- envelope and shared builders ----

    private static JSONObject ok(Object... pairs) {
        JSONObject json = json(pairs);
        put(json, "state", 0);
        put(json, "cache_sec", 0);
        return json;
    }

    private static JSONObject fail(int state, String msg) {
        return json("state", state, "msg", msg);
    }

    private static JSONObject login() {
        return fail(2, "请先登录");
    }

    private static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Absolute URL for a stored path: the address the request came to plus the path. */
    private static String abs(Req r, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : r.base + path;
    }

    /**
     * A stored path from what the app sends back (strips this server's own base). Stored paths are
     * relative to the base; "images" ("p1||p2||") go out that way, the app puts its BASE_URL before each.
     */
    private static String rel(Req r, String url) {
        int at = url.indexOf("/v3/");
        return url.startsWith("http") && at > 0 ? url.substring(at + 4) : url;
    }


    private static JSONArray images(Req r, JSONArray rows) {
        JSONArray out = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = copy(rows.optJSONObject(i));
            put(row, "image", abs(r, row.optString("image")));
            out.put(row);
        }
        return out;
    }

    private static JSONObject link(String title, String action, String url) {
        return json("title", title, "color", "#3F8FE0", "action", action, "action_url", url);
    }

    private static boolean has(JSONObject row, String key, String value) {
        JSONArray array = row.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes value in the array row[key]. */
    private static void toggle(JSONObject row, String key, String value, boolean on) {
        JSONArray array = row.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            put(row, key, array);
        }
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optString(i).equals(value)) {
                array.remove(i);
            }
        }
        if (on) {
            array.put(value);
        }
    }

    private static int count(JSONObject row, String key) {
        JSONArray array = row.optJSONArray(key);
        return array == null ? 0 : array.length();
    }

    private static String money(int cents) {
        return cents <= 0 ? "免费" : String.format(Locale.US, "¥%d.%02d", cents / 100, cents % 100);
    }

    private static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(seconds * 1000);
    }

    /** Rows whose field contains the keyword param (all rows without one). */
    private static List<JSONObject> filter(Req r, List<JSONObject> rows, String field) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optString(field).contains(r.get("keyword")) || row.optString("content").contains(r.get("keyword"))) {
                out.add(row);
            }
        }
        return out;
    }

    /** One page of rows after the row whose uid is last_id; last_data once the end is reached. */
    private static JSONObject page(Req r, List<JSONObject> rows, JSONObject out) {
        int from = 0;
        if (!r.get("last_id").isEmpty()) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optString("uid").equals(r.get("last_id"))) {
                    from = i + 1;
                }
            }
        }
        JSONArray list = new JSONArray();
        int to = Math.min(rows.size(), from + PAGE);
        for (int i = from; i < to; i++) {
            list.put(rows.get(i));
        }
        put(out, "list", list);
        put(out, "last_data", to >= rows.size() ? 1 : 0);
        return out;
    }

    private JSONObject author(Req r, JSONObject row, JSONObject into) {
        JSONObject user = store.find("users", row.optString("user_id"));
        if (user == null) {
            user = json("nick_name", "匿名", "avatar", "img/avatar.png");
        }
        put(into, "pub_user", row.optString("user_id"));
        put(into, "nick_name", user.optString("nick_name"));
        put(into, "avatar", abs(r, user.optString("avatar")));
        put(into, "user_url", r.base + "user/userInfo?user_id=" + row.optString("user_id"));
        put(into, "gender", user.optInt("gender"));
        put(into, "level", "Lv" + (1 + points(user) / 100));
        put(into, "level_color", user.optString("level_color", "#F08A24"));
        put(into, "level_img", abs(r, "img/level.png"));
        return into;
    }

    // ---- app start ----

    private JSONObject config(Req r) {
        JSONObject out = ok();
        JSONObject config = store.db.optJSONObject("config");
        for (java.util.Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            put(out, key, config.opt(key));
        }
        // upgrade fields only for an app older than the latest (forced below the minimum)
        boolean older = older(r.get("app_ver"), config.optString("app_new_version"));
        boolean tooOld = older(r.get("app_ver"), config.optString("app_min_version"));
        for (String key : new String[]{"app_new_version", "app_new_summary", "app_hint_version"}) {
            put(out, key, older ? config.optString(key.equals("app_hint_version") ? "app_new_version" : key) : "");
        }
        put(out, "app_min_version", tooOld ? config.optString("app_min_version") : "");
        put(out, "app_min_message", tooOld ? config.optString("app_min_message") : "");
        put(out, "app_down_version", "");
        put(out, "secure_http", r.base.startsWith("https"));
        put(out, "app_new_url", r.base + "files/app.apk");
        // a token the app sends must belong to a user; no token (logged out) is not invalid
        put(out, "token_valid", r.get("token").isEmpty() || r.user != null);
        return out;
    }

    /** Whether dotted version a is below b; an unknown (empty) version is never older. */
    private static boolean older(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    private JSONObject aboutUs(Req r) {
        JSONObject about = store.db.optJSONObject("about");
        return ok("uid", about.optString("uid"), "content", about.optString("content"), "coryright", about.optString("copyright"),
                "contact", about.optJSONArray("contact"));
    }

    private JSONArray hotWords(Req r) {
        JSONArray out = new JSONArray();
        JSONObject words = store.db.optJSONObject("hot_words");
        // the list's path below the API base, whether the app sends it bare or as a whole address
        JSONArray list = words.optJSONArray(rel(r, r.get("url")));
        for (int i = 0; list != null && i < list.length(); i++) {
            out.put(json("value", list.optString(i)));
        }
        return out;
    }

    /** For each user id: the downloaded videos of courses whose access has expired. */
    private JSONObject expireVideo(Req r) {
        JSONArray out = new JSONArray();
        for (String userId : r.get("user_id").split("\\|\\|")) {
            for (JSONObject owned : store.where("user_courses", "user_id", userId)) {
                if (owned.optLong("expire_time") > 0 && owned.optLong("expire_time") < now()) {
                    for (JSONObject video : store.where("videos", "course_id", owned.optString("course_id"))) {
                        out.put(json("user_id", userId, "course_id", owned.optString("course_id"),
                                "video_id", video.optString("uid")));
                    }
                }
            }
        }
        return ok("video_id", out);
    }

    private static final Map<String, String> LIST_PATHS = Map.of("main", "main/list", "news", "news/list",
            "forum", "topic/list", "subject", "material/list", "study", "course/list");

    /** The boards of a kind shown as tabs: the user's chosen ones (board/save), else all. */
    private List<JSONObject> chosen(Req r, String kind) {
        List<JSONObject> boards = new ArrayList<>();
        for (JSONObject board : store.where("boards", "kind", kind)) {
            if (r.user == null || r.user.optJSONArray("boards_" + kind) == null || has(r.user, "boards_" + kind, board.optString("uid"))) {
                boards.add(board);
            }
        }
        return boards;
    }

    private JSONObject tabs(Req r, String kind) {
        JSONArray list = new JSONArray();
        for (JSONObject board : chosen(r, kind)) {
            list.put(json("title", board.optString("title"),
                    "url", r.base + LIST_PATHS.get(kind) + "?board_id=" + board.optString("uid")));
        }
        return ok("list", list, "hide_tabs", list.length() < 2 ? 1 : 0, "hide_head", 0);
    }

    /** All boards of a kind, the user's chosen ones checked. */
    private JSONObject manage(Req r, String kind) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> chosen = chosen(r, kind);
        JSONArray list = new JSONArray();
        for (JSONObject board : store.where("boards", "kind", kind)) {
            list.put(json("uid", board.optString("uid"), "title", board.optString("title"), "is_selected", chosen.contains(board) ? 1 : 0));
        }
        return ok("list", list, "last_data", 1);
    }

    private JSONObject saveManaged(Req r, String kind) {
        if (r.user == null) {
            return login();
        }
        JSONArray ids = new JSONArray();
        for (String id : r.get("ids").split(",")) {
            JSONObject board = store.find("boards", id);
            if (board != null && board.optString("kind").equals(kind)) {
                ids.put(id);
            }
        }
        if (ids.length() == 0) {
            return fail(1, "请至少选择一项");
        }
        put(r.user, "boards_" + kind, ids);
        return ok("msg", "保存成功");
    }

    // ---- rows (show_type) ----

    private List<JSONObject> courseRows(Req r, List<JSONObject> courses) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : courses) {
            JSONObject team = store.find("teams", c.optString("team_id"));
            rows.add(json("show_type", "list_course", "uid", c.optString("uid"), "name", c.optString("name"),
                    "image", abs(r, c.optString("image")), "message", c.optString("summary"),
                    "summary", c.optString("summary"), "team_name", team == null ? "" : team.optString("name"),
                    "contain", "共" + store.where("videos", "course_id", c.optString("uid")).size() + "讲",
                    "expire_days", c.optInt("expire_days"), "show_price", money(c.optInt("price")),
                    "price_origin", money(c.optInt("price_origin")), "price_discount", "",
                    "value1", store.where("user_courses", "course_id", c.optString("uid")).size() + "人已学",
                    "value2", "", "action", "course_detail",
                    "action_url", r.base + "course/detail?course_id=" + c.optString("uid")));
        }
        return rows;
    }

    /** A row for a stored course, meal (course bundle) or goods item, opening its detail page. */
    private JSONObject itemRow(Req r, JSONObject row, String kind) {
        if (kind.equals("courses")) {
            return courseRows(r, java.util.Collections.singletonList(row)).get(0);
        }
        boolean meal = kind.equals("meals");
        JSONArray courses = row.optJSONArray("course_ids");
        return json("show_type", meal ? "list_meal" : "list_goods", "uid", row.optString("uid"), "name", row.optString("name"),
                "image", abs(r, row.optString("image")), "message", row.optString("summary"), "summary", row.optString("summary"),
                "team_name", "", "contain", meal ? "含" + (courses == null ? 0 : courses.length()) + "门课程" : "包邮",
                "expire_days", 0, "show_price", money(row.optInt("price")), "price_origin", money(row.optInt("price_origin")),
                "price_discount", "", "value1", "", "value2", "", "action", meal ? "meal_detail" : "goods_detail",
                "action_url", r.base + (meal ? "meal/detail?meal_id=" : "goods/detail?goods_id=") + row.optString("uid"));
    }

    /** The detail page of a meal (its courses as rows) or goods item, with its buy action. */
    private JSONObject itemDetail(Req r, String kind, String uid) {
        JSONObject row = store.find(kind, uid);
        if (row == null) {
            return fail(1, "商品不存在");
        }
        List<JSONObject> courses = new ArrayList<>();
        JSONArray ids = row.optJSONArray("course_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject course = store.find("courses", ids.optString(i));
            if (course != null) {
                courses.add(course);
            }
        }
        return ok("uid", row.optString("uid"), "name", row.optString("name"), "show_price", money(row.optInt("price")),
                "description", row.optString("description"), "image", abs(r, row.optString("image")),
                "list", new JSONArray(courseRows(r, courses)), "action", "purchase",
                "action_url", r.base + "order/purchase?" + (kind.equals("meals") ? "meal_id=" : "goods_id=") + uid);
    }

    private List<JSONObject> newsRows(Req r, List<JSONObject> news) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : news) {
            rows.add(json("show_type", "list_news", "uid", n.optString("uid"), "ontop", n.optInt("ontop"),
                    "title", n.optString("title"), "image", abs(r, n.optString("image")),
                    "summary", n.optString("summary"), "type", n.optString("type"), "type_color", "#E05A3F",
                    "reply_count", store.where("news_replies", "news_id", n.optString("uid")).size(),
                    "reply_url", r.base + "news/reply?news_id=" + n.optString("uid"),
                    "action", "news_detail", "action_url", r.base + "news/view?news_id=" + n.optString("uid")));
        }
        return rows;
    }

    private List<JSONObject> topicRows(Req r, List<JSONObject> topics) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : topics) {
            JSONObject row = json("show_type", "list_topic", "uid", t.optString("uid"), "ontop", t.optInt("ontop"),
                    "title", t.optString("title"), "is_hot", t.optInt("is_hot"), "label", t.optString("label"),
                    "label_color", "#3FA05A", "tag", count(t, "likes") > 0 ? count(t, "likes") + "赞" : "",
                    "tag_color", "#F08A24",
                    "reply_count", store.where("replies", "topic_id", t.optString("uid")).size(),
                    "last_time", t.optLong("last_time", t.optLong("pub_time")),
                    "action", "topic_detail", "action_url", r.base + "topic/view?topic_id=" + t.optString("uid"));
            rows.add(author(r, t, row));
        }
        return rows;
    }

    private JSONObject materialRow(Req r, JSONObject m) {
        int questions = store.where("questions", "material_id", m.optString("uid")).size();
        int topics = store.where("topics", "material_id", m.optString("uid")).size();
        return json("show_type", "list_material", "uid", m.optString("uid"), "title", m.optString("title"),
                "notice", m.optString("notice"), "summary", m.optString("summary"), "has_video", m.optInt("has_video"),
                "question_count", questions, "image", abs(r, m.optString("image")), "topic_count", topics,
                "topic_url", r.base + "topic/list?material_id=" + m.optString("uid"),
                "action", "material_detail", "action_url", r.base + "material/detail?material_id=" + m.optString("uid"));
    }

    // ---- lists ----

    private JSONObject mainList(Req r) {
        JSONObject board = store.find("boards", r.get("board_id"));
        JSONObject out = ok();
        List<JSONObject> rows = new ArrayList<>();
        if (board != null && board.optString("source").equals("news")) {
            rows.addAll(newsRows(r, store.all("news")));
        } else {
            rows.addAll(courseRows(r, store.all("courses")));
            for (String kind : new String[]{"meals", "goods"}) {
                for (JSONObject row : store.all(kind)) {
                    rows.add(itemRow(r, row, kind));
                }
            }
        }
        if (r.get("last_id").isEmpty()) {
            JSONArray banners = new JSONArray();
            for (JSONObject course : store.all("courses")) {
                banners.put(json("time_span", 5, "image", abs(r, course.optString("image")), "action", "course_detail",
                        "action_url", r.base + "course/detail?course_id=" + course.optString("uid")));
            }
            rows.add(0, json("show_type", "banner", "data_list", banners));
            rows.add(1, json("show_type", "search", "data_list", new JSONArray().put(json("title", "搜索课程",
                    "action", "search_list", "action_url", r.base + "course/list"))));
            // rows of data.json's main_rows (the way into the word trainer) follow the search row
            rows.addAll(2, store.all("main_rows"));
            put(out, "head", head(r));
        }
        return page(r, rows, out);
    }

    /** The main page header: exam countdown, the user's goal schools, this week's days. */
    private JSONObject head(Req r) {
        JSONObject config = store.db.optJSONObject("config");
        Calendar exam = Calendar.getInstance();
        String examYear = r.user == null ? config.optString("exam_year") : r.user.optString("exam_year");
        exam.set(Integer.parseInt(examYear) - 1, Calendar.DECEMBER, 20);
        long days = Math.max(0, (exam.getTimeInMillis() - System.currentTimeMillis()) / 86400000L);
        JSONObject head = json("image", abs(r, "img/head.png"), "notice", config.optString("notice"),
                "exam_year", examYear + "考研", "message", config.optString("slogan"),
                "count_title", "距离考研还有", "count_num", String.valueOf(days));
        JSONArray schools = r.user == null ? null : r.user.optJSONArray("schools");
        for (int i = 0; i < 2; i++) {
            JSONObject school = schools != null && i < schools.length()
                    ? store.find("colleges", schools.optJSONObject(i).optString("school_id")) : null;
            put(head, "goal" + (i + 1), school == null
                    ? link("设置目标院校", "profile_setting", r.base + "school/select")
                    : link(school.optString("name"), "search_list", r.base + "topic/list?keyword=" + school.optString("alias")));
        }
        JSONArray week = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        for (int i = 0; i < 7; i++) {
            week.put(json("week", "一二三四五六日".substring(i, i + 1), "day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
                    "color", day.get(Calendar.DAY_OF_YEAR) == today ? "#E05A3F" : "#999999"));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        put(head, "weekarray", week);
        return head;
    }

    private JSONObject courseList(Req r) {
        List<JSONObject> courses = r.get("board_id").isEmpty() ? store.all("courses") : store.where("courses", "board_id", r.get("board_id"));
        return page(r, courseRows(r, filter(r, courses, "name")), ok("show_search", 1));
    }

    private JSONObject materialList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : filter(r, store.where("materials", "subject_id", r.get("board_id")), "title")) {
            rows.add(materialRow(r, m));
        }
        return page(r, rows, ok());
    }

    private JSONObject newsList(Req r) {
        List<JSONObject> news = r.flag("my_mark") ? new ArrayList<>() : store.where("news", "board_id", r.get("board_id"));
        if (r.flag("my_mark")) {
            if (r.user == null) {
                return login();
            }
            for (JSONObject n : store.all("news")) {
                if (has(n, "marks", r.user.optString("uid"))) {
                    news.add(n);
                }
            }
        } else if (r.get("board_id").isEmpty()) {
            news = store.all("news");
        }
        return page(r, newsRows(r, filter(r, news, "title")), ok("show_search", 1));
    }

    private JSONObject topicList(Req r) {
        String me = r.user == null ? "" : r.user.optString("uid");
        if ((r.flag("my_pub") || r.flag("my_reply") || r.flag("my_mark")) && r.user == null) {
            return login();
        }
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : store.all("topics")) {
            boolean in;
            if (r.flag("my_pub")) {
                in = t.optString("user_id").equals(me);
            } else if (r.flag("my_reply")) {
                in = false;
                for (JSONObject reply : store.where("replies", "topic_id", t.optString("uid"))) {
                    in |= reply.optString("user_id").equals(me);
                }
            } else if (r.flag("my_mark")) {
                in = has(t, "marks", me);
            } else if (!r.get("question_id").isEmpty()) {
                in = t.optString("question_id").equals(r.get("question_id"));
            } else if (!r.get("user_id").isEmpty()) {
                in = t.optString("user_id").equals(r.get("user_id"));
            } else if (!r.get("material_id").isEmpty()) {
                in = t.optString("material_id").equals(r.get("material_id"));
            } else {
                in = r.get("board_id").isEmpty() || t.optString("board_id").equals(r.get("board_id"));
            }
            if (in) {
                topics.add(t);
            }
        }
        // pinned first, then the latest activity
        Collections.sort(topics, (a, b) -> a.optInt("ontop") != b.optInt("ontop") ? b.optInt("ontop") - a.optInt("ontop")
                : Long.compare(b.optLong("last_time"), a.optLong("last_time")));
        String board = r.get("board_id");
        JSONObject out = ok("show_search", 1, "post_url", r.base + "topic/post" + (board.isEmpty() ? "" : "?board_id=" + board));
        return page(r, topicRows(r, filter(r, topics, "title")), out);
    }

    // ---- share ----

    private JSONObject shareInfo(Req r) {
        String[][] kinds = {{"course_id", "courses", "name"}, {"news_id", "news", "title"}, {"question_id", "questions", "title"},
                {"teacher_id", "teachers", "name"}, {"topic_id", "topics", "title"}, {"file_id", "files", "file_name"},
                {"video_id", "videos", "name"}};
        String title = store.db.optJSONObject("about").optString("share_title");
        String text = store.db.optJSONObject("about").optString("share_text");
        String uid = "";
        for (String[] kind : kinds) {
            JSONObject row = store.find(kind[1], r.get(kind[0]));
            if (row != null) {
                title = row.optString(kind[2]);
                uid = row.optString("uid");
                r.p.put("refer", kind[0] + "=" + uid);
            }
        }
        if (!r.get("dict_words").isEmpty()) {
            text = "我已坚持背单词" + r.get("dict_days") + "天，共掌握" + r.get("dict_words") + "个单词";
        }
        return ok("share_title", title, "share_text", text, "share_image", abs(r, "img/share.png"),
                "share_url", r.base + "share/page?" + r.get("refer"), "uid", uid);
    }

    /** The page a shared link opens: the shared item's title and text. */
    private Object sharePage(Req r) {
        JSONObject info = shareInfo(r);
        return "<html><head><meta charset=\"utf-8\"><title>" + info.optString("share_title") + "</title></head><body><h3>"
                + info.optString("share_title") + "</h3><p>" + info.optString("share_text") + "</p></body></html>";
    }

    private JSONObject sharePost(Req r) {
        store.insert("shares", json("user_id", r.user == null ? "" : r.user.optString("uid"), "category", r.get("category"),
                "share_type", r.get("share_type"), "refer_id", r.get("refer_id"), "time", now()));
        return ok("msg", "分享成功");
    }

    // ---- user ----

    /** The user fields the app saves (User.saveUserInfo). */
    private JSONObject userFields(Req r, JSONObject user, JSONObject out) {
        JSONObject college = store.find("colleges", user.optString("college_id"));
        JSONObject major = store.find("majors", user.optString("goal_major"));
        StringBuilder goals = new StringBuilder();
        JSONArray schools = user.optJSONArray("schools");
        for (int i = 0; schools != null && i < schools.length(); i++) {
            JSONObject school = store.find("colleges", schools.optJSONObject(i).optString("school_id"));
            if (school != null) {
                goals.append(goals.length() > 0 ? "、" : "").append(school.optString("name"));
            }
        }
        String[] keys = {"user_id", "token", "nick_name", "user_tel", "gender", "exam_year", "college_id"};
        for (String key : keys) {
            put(out, key, user.opt(key.equals("user_id") ? "uid" : key));
        }
        put(out, "avatar", abs(r, user.optString("avatar")));
        put(out, "college", college == null ? "" : college.optString("name"));
        put(out, "major", major == null ? "" : major.optString("name"));
        put(out, "goal_school", goals.toString());
        return out;
    }

    private JSONObject login(Req r) {
        if (store.db.optJSONObject("config").optBoolean("image_code_login") && !imageCodeOk(r, "login")) {
            return fail(1, "图形验证码错误");
        }
        for (JSONObject user : store.where("users", "user_tel", r.get("user_tel"))) {
            if (!r.get("password").isEmpty() && user.optString("password").equals(r.get("password"))) {
                put(user, "token", UUID.randomUUID().toString().replace("-", ""));
                return userFields(r, user, ok("msg", "登录成功"));
            }
        }
        return fail(1, "手机号或密码错误");
    }

    /**
     * reg_type 1 registers, 2 resets the password of a registered phone, 3 binds a new phone to the
     * signed-in user; each needs the code user/sendCode issued for that phone and type.
     */
    private JSONObject register(Req r) {
        String tel = r.get("user_tel");
        int type = r.num("reg_type") == 0 ? 1 : r.num("reg_type");
        String code = codes.get(type + ":" + tel);
        if (code == null || !code.equals(r.get("code"))) {
            return fail(1, "短信验证码错误");
        }
        if (type != 3 && r.get("password").length() < 6) {
            return fail(1, "密码至少6位");
        }
        codes.remove(type + ":" + tel);
        if (type == 2) {
            JSONObject user = first(store.where("users", "user_tel", tel));
            put(user, "password", r.get("password"));
            return ok("msg", "密码已重置，请登录");
        } else if (type == 3) {
            if (r.user == null) {
                return login();
            }
            put(r.user, "user_tel", tel);
            return userFields(r, r.user, ok("msg", "手机号已绑定"));
        }
        JSONObject user = store.insert("users", json("user_tel", r.get("user_tel"), "password", r.get("password"),
                "nick_name", r.get("nick_name").isEmpty() ? "学员" + r.get("user_tel").substring(7) : r.get("nick_name"),
                "avatar", "img/avatar.png", "gender", 0, "exam_year", store.db.optJSONObject("config").optString("exam_year"),
                "token", UUID.randomUUID().toString().replace("-", "")));
        return userFields(r, user, ok("msg", "注册成功"));
    }

    /** Issued codes: "regType:phone" → SMS code, "image:type:device_id" → image code. */
    private final Map<String, String> codes = new HashMap<>();

    /** Issues the SMS code for a phone (no SMS gateway here: the server prints it). */
    private JSONObject sendCode(Req r) {
        String tel = r.get("user_tel");
        int type = r.num("reg_type") == 0 ? 1 : r.num("reg_type");
        if (!tel.matches("1\\d{10}")) {
            return fail(1, "请输入11位手机号");
        }
        if (store.db.optJSONObject("config").optBoolean("image_code_register") && !imageCodeOk(r, "register")) {
            return fail(1, "图形验证码错误");
        }
        boolean registered = !store.where("users", "user_tel", tel).isEmpty();
        if (type != 2 && registered) {
            return fail(1, "该手机号已注册");
        } else if (type == 2 && !registered) {
            return fail(1, "该手机号未注册");
        }
        String code = String.format(Locale.US, "%06d", new java.util.Random().nextInt(1000000));
        codes.put(type + ":" + tel, code);
        System.out.println("[server] SMS code for " + tel + ": " + code);
        return ok("msg", "验证码已发送");
    }

    /** A new 4-digit image code for this device; its image shows the digits. */
    private JSONObject imageCode(Req r) throws java.io.IOException {
        String code = String.format(Locale.US, "%04d", new java.util.Random().nextInt(10000));
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        codes.put("image:" + r.get("type") + ":" + r.get("device_id"), code);
        store.uploads.put("upload/code_" + key + ".png", Store.digits(code));
        return ok("image", r.base + "upload/code_" + key + ".png");
    }

    private boolean imageCodeOk(Req r, String type) {
        String code = codes.remove("image:" + type + ":" + r.get("device_id"));
        return code != null && code.equals(r.get("image_code"));
    }

    private JSONObject activity(Req r) {
        // a visitor's "我的" tab asks too (SettingFragment.onCreateView): nothing to show, no login prompt
        if (r.user == null) {
            return r.get("token").isEmpty() ? ok() : login();
        }
        int score = points(r.user);
        JSONObject level = link("等级 Lv" + (1 + score / 100), "score", r.base + "user/level");
        put(level, "image", abs(r, "img/level.png"));
        return ok("activity", link("每日打卡领积分", "article_detail", r.base + "article/guide?type=activity"),
                "level", level, "score", link("积分 " + score, "score", r.base + "user/score"));
    }

    /** Where a user's score comes from: {count, points each} for the stored start, topics, replies, shares. */
    private int points(JSONObject user) {
        int score = 0;
        for (int[] row : scoreRows(user)) {
            score += row[1] * row[2];
        }
        return score;
    }

    private int[][] scoreRows(JSONObject user) {
        String me = user.optString("uid");
        return new int[][]{{0, 1, user.optInt("score")}, {1, store.where("topics", "user_id", me).size(), 5},
                {2, store.where("replies", "user_id", me).size(), 2}, {3, store.where("shares", "user_id", me).size(), 1}};
    }

    private JSONObject score(Req r) {
        if (r.user == null) {
            return login();
        }
        String[] titles = {"注册及历史积分", "发帖", "回复", "分享"};
        JSONArray list = new JSONArray();
        for (int[] row : scoreRows(r.user)) {
            list.put(json("title", titles[row[0]] + "：" + row[1] * row[2] + "分",
                    "message", row[0] == 0 ? "" : row[1] + "次，每次" + row[2] + "分", "action", "", "action_url", ""));
        }
        return ok("list", list, "last_data", 1);
    }

    private JSONObject setting(Req r) {
        if (r.user == null) {
            return login();
        }
        if (r.p.containsKey("nick_name")) {
            if (r.get("nick_name").isEmpty() || r.get("nick_name").length() > 10) {
                return fail(1, "昵称应为1到10个字");
            }
            put(r.user, "nick_name", r.get("nick_name"));
        }
        if (r.p.containsKey("avatar")) {
            put(r.user, "avatar", rel(r, r.get("avatar")));
        }
        for (String key : new String[]{"gender", "college_id", "exam_year", "goal_major"}) {
            if (r.p.containsKey(key)) {
                put(r.user, key, r.get(key));
            }
        }
        return userFields(r, r.user, ok("msg", "保存成功"));
    }

    private JSONObject userInfo(Req r) {
        JSONObject user = store.find("users", r.get("user_id"));
        if (user == null) {
            return fail(1, "用户不存在");
        }
        JSONObject college = store.find("colleges", user.optString("college_id"));
        JSONArray list = new JSONArray();
        list.put(json("title", "TA的帖子（" + store.where("topics", "user_id", user.optString("uid")).size() + "）",
                "action", "search_list", "action_url", r.base + "topic/list?user_id=" + user.optString("uid")));
        return ok("user_id", user.optString("uid"), "avatar", abs(r, user.optString("avatar")),
                "nick_name", user.optString("nick_name"), "college", college == null ? "" : college.optString("name"),
                "exam_year", user.optString("exam_year"), "list", list);
    }

    /** Goal schools: load the user's list, or save the posted [{school_id, priority}] in priority order. */
    private JSONObject schools(Req r) throws Exception {
        if (r.user == null) {
            return login();
        }
        if (r.p.containsKey("list")) {
            List<JSONObject> chosen = new ArrayList<>();
            JSONArray posted = new JSONArray(r.get("list"));
            for (int i = 0; i < posted.length(); i++) {
                if (store.find("colleges", posted.getJSONObject(i).optString("school_id")) != null) {
                    chosen.add(posted.getJSONObject(i));
                }
            }
            Collections.sort(chosen, (a, b) -> a.optInt("priority") - b.optInt("priority"));
            put(r.user, "schools", new JSONArray(chosen));
            return userFields(r, r.user, ok("msg", "目标院校已保存"));
        }
        JSONArray list = new JSONArray();
        JSONArray schools = r.user.optJSONArray("schools");
        for (int i = 0; schools != null && i < schools.length(); i++) {
            JSONObject school = store.find("colleges", schools.optJSONObject(i).optString("school_id"));
            if (school != null) {
                list.put(json("uid", school.optString("uid"), "name", school.optString("name"), "alias", school.optString("alias")));
            }
        }
        return ok("list", list);
    }

    private JSONObject search(Req r, String kind) {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.all(kind)) {
            if (row.optString("name").contains(r.get("keyword")) || row.optString("alias").contains(r.get("keyword"))) {
                list.put(json("uid", row.optString("uid"), "id", row.optString("uid"), "name", row.optString("name"),
                        "alias", row.optString("alias"), "url", ""));
            }
        }
        return ok("list", list, "last_data", 1);
    }

    /** Boards a topic can be posted or moved to; url = the board's post url (or list url with action=move). */
    private JSONObject boardSearch(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject board : store.where("boards", "kind", "forum")) {
            if (board.optString("title").contains(r.get("keyword"))) {
                list.put(json("uid", board.optString("uid"), "id", board.optString("uid"), "name", board.optString("title"),
                        "alias", "", "url", r.base + (r.get("action").equals("move") ? "topic/list" : "topic/post")
                                + "?board_id=" + board.optString("uid")));
            }
        }
        return ok("list", list, "last_data", 1);
    }

    // ---- addresses ----

    private JSONObject addressList(Req r) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : store.where("addresses", "user_id", r.user.optString("uid"))) {
            JSONObject row = copy(a);
            put(row, "menu", json("action", "browser", "action_url", r.base + "address/edit?address_id=" + a.optString("uid")));
            rows.add(row);
        }
        return page(r, rows, ok("menu", json("action", "browser", "action_url", r.base + "address/edit")));
    }

    private JSONObject addressDefault(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject address = store.find("addresses", r.get("address_id"));
        if (address == null || !address.optString("user_id").equals(r.user.optString("uid"))) {
            return fail(1, "地址不存在");
        }
        for (JSONObject a : store.where("addresses", "user_id", r.user.optString("uid"))) {
            put(a, "is_default", a == address ? 1 : 0);
        }
        return ok("msg", "已设为默认地址");
    }

    private JSONObject deleteOwn(Req r, String kind, String uid, String msg) {
        JSONObject row = store.find(kind, uid);
        if (row == null || !row.optString("user_id").equals(r.user.optString("uid"))) {
            return fail(1, "记录不存在");
        }
        store.delete(kind, uid);
        return ok("msg", msg);
    }

    /** The add/edit page the address menu opens in the browser (a form posting to address/save). */
    private Object addressEdit(Req r) {
        if (r.user == null) {
            return "<html><body>请先登录</body></html>";
        }
        JSONObject a = store.find("addresses", r.get("address_id"));
        if (a == null) {
            a = json("uid", "", "true_name", "", "user_tel", r.user.optString("user_tel"), "address", "");
        }
        return "<html><head><meta charset=\"utf-8\"><title>收货地址</title></head><body>"
                + "<form method=\"post\" action=\"" + r.base + "address/save\">"
                + "<input type=\"hidden\" name=\"local_id\" value=\"" + r.user.optString("uid") + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + r.get("token") + "\">"
                + "<input type=\"hidden\" name=\"address_id\" value=\"" + a.optString("uid") + "\">"
                + "<p>收货人 <input name=\"true_name\" value=\"" + a.optString("true_name") + "\"></p>"
                + "<p>手机号 <input name=\"user_tel\" value=\"" + a.optString("user_tel") + "\"></p>"
                + "<p>地址 <input name=\"address\" value=\"" + a.optString("address") + "\"></p>"
                + "<p><button type=\"submit\">保存</button></p></form></body></html>";
    }

    private JSONObject addressSave(Req r) {
        if (r.user == null) {
            return login();
        }
        if (r.get("true_name").isEmpty() || r.get("user_tel").isEmpty() || r.get("address").isEmpty()) {
            return fail(1, "请填写收货人、手机号和地址");
        }
        JSONObject address = store.find("addresses", r.get("address_id"));
        if (address == null || !address.optString("user_id").equals(r.user.optString("uid"))) {
            boolean first = store.where("addresses", "user_id", r.user.optString("uid")).isEmpty();
            address = store.insert("addresses", json("user_id", r.user.optString("uid"), "is_default", first ? 1 : 0));
        }
        for (String key : new String[]{"true_name", "user_tel", "address"}) {
            put(address, key, r.get(key));
        }
        return ok("msg", "地址已保存", "address_id", address.optString("uid"));
    }

    // ---- orders and cart ----

    /**
     * The items a purchase is for, each {row, number, kind (courses|meals|goods)}: from course_id,
     * meal_id, goods_id, an order's lines (order_id) or cart rows (cart_ids + numbers, courses).
     */
    private List<Object[]> items(Req r) throws Exception {
        List<Object[]> items = new ArrayList<>();
        for (String kind : new String[]{"courses", "meals", "goods"}) {
            String key = kind.equals("courses") ? "course_id" : kind.equals("meals") ? "meal_id" : "goods_id";
            JSONObject row = store.find(kind, r.get(key));
            if (row != null) {
                items.add(new Object[]{row, 1, kind});
            }
        }
        JSONObject order = store.find("orders", r.get("order_id"));
        if (order != null && r.user != null && order.optString("user_id").equals(r.user.optString("uid"))) {
            JSONArray lines = order.getJSONArray("items");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                items.add(new Object[]{store.find(line.optString("kind"), line.optString("uid")), line.optInt("number", 1),
                        line.optString("kind")});
            }
        }
        String[] carts = r.get("cart_ids").split(",|\\|\\|");
        String[] numbers = r.get("numbers").split(",|\\|\\|");
        for (int i = 0; i < carts.length; i++) {
            JSONObject cart = store.find("cart", carts[i]);
            if (cart != null && r.user != null && cart.optString("user_id").equals(r.user.optString("uid"))) {
                int number = i < numbers.length && numbers[i].matches("\\d+") ? Integer.parseInt(numbers[i]) : cart.optInt("number", 1);
                items.add(new Object[]{store.find("courses", cart.optString("goods_id")), Math.max(1, number), "courses"});
            }
        }
        items.removeIf(item -> item[0] == null);
        return items;
    }

    /** The courses the items give access to: a course itself, or the courses of a meal. */
    private static List<String> courseIds(List<Object[]> items) {
        List<String> ids = new ArrayList<>();
        for (Object[] item : items) {
            JSONObject row = (JSONObject) item[0];
            JSONArray courses = row.optJSONArray("course_ids");
            if (item[2].equals("courses")) {
                ids.add(row.optString("uid"));
            }
            for (int i = 0; item[2].equals("meals") && courses != null && i < courses.length(); i++) {
                ids.add(courses.optString(i));
            }
        }
        return ids;
    }

    private static int total(List<Object[]> items) {
        int cents = 0;
        for (Object[] item : items) {
            cents += ((JSONObject) item[0]).optInt("price") * (Integer) item[1];
        }
        return cents;
    }

    private static String names(List<Object[]> items) {
        StringBuilder names = new StringBuilder();
        for (Object[] item : items) {
            names.append(names.length() > 0 ? "、" : "").append(((JSONObject) item[0]).optString("name"));
        }
        return names.toString();
    }

    /** The purchase page: what is bought, its price from the stored items, the address, the pay methods. */
    private JSONObject purchase(Req r) throws Exception {
        if (r.user == null) {
            return login();
        }
        List<Object[]> items = items(r);
        if (items.isEmpty()) {
            return fail(1, "商品不存在");
        }
        boolean mail = false;
        for (Object[] item : items) {
            mail |= ((JSONObject) item[0]).optInt("is_mail") == 1;
        }
        JSONObject address = first(store.where("addresses", "user_id", r.user.optString("uid")));
        for (JSONObject a : store.where("addresses", "user_id", r.user.optString("uid"))) {
            if (a.optInt("is_default") == 1) {
                address = a;
            }
        }
        int price = total(items);
        return ok("is_mail", mail ? 1 : 0, "address_id", address == null ? "" : address.optString("uid"),
                "receiver", address == null ? "" : address.optString("true_name") + " " + address.optString("user_tel"),
                "address", address == null ? "" : address.optString("address"), "message", "",
                "name", names(items), "price", price, "show_price", money(price),
                "summary", "共" + items.size() + "件", "list", images(r, store.db.optJSONArray("pay_methods")));
    }

    /** The merchant's RSA private key (PKCS#8, Base64) the app signs Alipay orders with, made at start. */
    private final String alipayKey = alipayKey();

    private static String alipayKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A pay field as the app reads it back (its Encrypter): AES-128/ECB keyed by the first 16
     * characters of the key, over the UTF-8 text padded with zero bytes to 16, as lower-case hex.
     */
    private static String payField(String text, String key) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Creates (or re-prices) the order from the stored items. A free order is paid at once and its
     * courses go to the user; a paid one stays unpaid and the reply carries what the chosen pay
     * method's SDK needs (no payment provider ever reports it paid here).
     */
    private JSONObject orderCreate(Req r) throws Exception {
        if (r.user == null) {
            return login();
        }
        List<Object[]> items = items(r);
        if (items.isEmpty()) {
            return fail(1, "商品不存在");
        }
        JSONObject order = store.find("orders", r.get("order_id"));
        if (order != null && order.optInt("pay_status") == 1) {
            return fail(1, "订单已支付");
        }
        if (order == null || !order.optString("user_id").equals(r.user.optString("uid"))) {
            JSONArray lines = new JSONArray();
            for (Object[] item : items) {
                lines.put(json("kind", item[2], "uid", ((JSONObject) item[0]).optString("uid"), "number", item[1]));
            }
            order = store.insert("orders", json("user_id", r.user.optString("uid"), "items", lines, "add_time", now(),
                    "order_number", r.get("order_num").isEmpty() ? String.valueOf(now()) : r.get("order_num"),
                    "address_id", r.get("address_id"), "pay_status", 0));
            for (String cart : r.get("cart_ids").split(",|\\|\\|")) {
                store.delete("cart", cart);
            }
        }
        int price = total(items);
        put(order, "name", names(items));
        put(order, "money", price);
        put(order, "pay_type", r.get("pay_type"));
        if (price <= 0) {
            put(order, "pay_status", 1);
            for (String courseId : courseIds(items)) {
                JSONObject course = store.find("courses", courseId);
                JSONObject owned = null;
                for (JSONObject o : store.where("user_courses", "user_id", r.user.optString("uid"))) {
                    owned = o.optString("course_id").equals(courseId) ? o : owned;
                }
                if (owned == null) {
                    owned = store.insert("user_courses", json("user_id", r.user.optString("uid"), "course_id", courseId, "is_free", 1));
                }
                put(owned, "expire_time", now() + 86400L * Math.max(1, course.optInt("expire_days", 365)));
            }
            return ok("msg", "领取成功", "order_id", order.optString("uid"));
        }
        JSONObject out = ok("order_id", order.optString("uid"), "order_on", order.optString("order_number"),
                "price", price, "msg", "订单已创建，请完成支付");
        JSONObject merchant = store.db.optJSONObject("merchant");
        // where the provider would report the payment; no provider calls it here
        String notifyUrl = r.base + "order/notify?pay_type=" + r.get("pay_type");
        if (r.get("pay_type").equals("alipay")) {
            put(out, "partner", payField(merchant.optString("alipay_partner"), "ALIPAY_DECRYPT_KEY"));
            put(out, "seller_id", payField(merchant.optString("alipay_seller_id"), "ALIPAY_DECRYPT_KEY"));
            put(out, "private_key_path", payField(alipayKey, "ALIPAY_DECRYPT_KEY"));
            put(out, "notify_url", payField(notifyUrl, "ALIPAY_DECRYPT_KEY"));
        } else if (r.get("pay_type").equals("wxpay")) {
            put(out, "appid", payField(merchant.optString("wxpay_appid"), "WXPAY_DECRYPT_KEY"));
            put(out, "mchid", payField(merchant.optString("wxpay_mchid"), "WXPAY_DECRYPT_KEY"));
            put(out, "key", payField(merchant.optString("wxpay_key"), "WXPAY_DECRYPT_KEY"));
            put(out, "notify_url", payField(notifyUrl, "WXPAY_DECRYPT_KEY"));
        } else if (r.get("pay_type").equals("heepay")) {
            put(out, "token_id", UUID.randomUUID().toString().replace("-", ""));
            put(out, "agent_id", merchant.optString("heepay_agent_id"));
        }
        return out;
    }

    private JSONObject orderList(Req r) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> orders = store.where("orders", "user_id", r.user.optString("uid"));
        Collections.reverse(orders);
        for (JSONObject o : filter(r, orders, "name")) {
            rows.add(json("show_type", "list_order", "uid", o.optString("uid"), "image", abs(r, "img/order.png"),
                    "name", o.optString("name"), "money", money(o.optInt("money")), "add_time", o.optLong("add_time"),
                    "pay_status", o.optInt("pay_status") == 1 ? "已支付" : "待支付",
                    "action", "order_detail", "action_url", r.base + "order/detail?order_id=" + o.optString("uid")));
        }
        return page(r, rows, ok("show_search", 1));
    }

    private JSONObject orderDetail(Req r) throws Exception {
        if (r.user == null) {
            return login();
        }
        JSONObject o = store.find("orders", r.get("order_id"));
        if (o == null || !o.optString("user_id").equals(r.user.optString("uid"))) {
            return fail(1, "订单不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        JSONArray lines = o.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject row = store.find(line.optString("kind"), line.optString("uid"));
            if (row != null) {
                rows.add(itemRow(r, row, line.optString("kind")));
            }
        }
        boolean paid = o.optInt("pay_status") == 1;
        int payType = java.util.Arrays.asList("", "alipay", "wxpay", "heepay").indexOf(o.optString("pay_type"));
        return ok("uid", o.optString("uid"), "name", o.optString("name"), "order_number", o.optString("order_number"),
                "add_time", o.optLong("add_time"), "pay_type", String.valueOf(Math.max(0, payType)),
                "pay_status", paid ? "已支付" : "待支付", "money", money(o.optInt("money")),
                "list", new JSONArray(rows), "can_del", paid ? 0 : 1,
                "right", paid ? link("我的课程", "my_course", r.base + "course/mycourse")
                        : link("去支付", "purchase", r.base + "order/purchase?order_id=" + o.optString("uid")));
    }

    private JSONObject cartAdd(Req r) {
        if (r.user == null) {
            return login();
        }
        if (store.find("courses", r.get("goods_id")) == null) {
            return fail(1, "商品不存在");
        }
        for (JSONObject cart : store.where("cart", "user_id", r.user.optString("uid"))) {
            if (cart.optString("goods_id").equals(r.get("goods_id"))) {
                put(cart, "number", cart.optInt("number", 1) + 1);
                return ok("msg", "已加入购物车");
            }
        }
        store.insert("cart", json("user_id", r.user.optString("uid"), "goods_id", r.get("goods_id"), "number", 1));
        return ok("msg", "已加入购物车");
    }

    private JSONObject cartList(Req r) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cart : store.where("cart", "user_id", r.user.optString("uid"))) {
            JSONObject course = store.find("courses", cart.optString("goods_id"));
            if (course != null) {
                rows.add(json("uid", cart.optString("uid"), "cart_id", cart.optString("uid"), "goods_id", course.optString("uid"),
                        "name", course.optString("name"), "image", abs(r, course.optString("image")),
                        "price", course.optInt("price"), "show_price", money(course.optInt("price")),
                        "number", cart.optInt("number", 1), "action", "course_detail",
                        "action_url", r.base + "course/detail?course_id=" + course.optString("uid")));
            }
        }
        return page(r, rows, ok("post_url", r.base + "order/purchase"));
    }

    private JSONObject cartDelete(Req r) {
        if (r.user == null) {
            return login();
        }
        int removed = 0;
        for (String id : r.get("cart_ids").split(",")) {
            JSONObject cart = store.find("cart", id);
            if (cart != null && cart.optString("user_id").equals(r.user.optString("uid"))) {
                removed += store.delete("cart", id) ? 1 : 0;
            }
        }
        return removed == 0 ? fail(1, "请选择要删除的商品") : ok("msg", "已删除" + removed + "件商品");
    }

    /** Redeems an unused play code: its course goes to the user. */
    private JSONObject receive(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject code = first(store.where("play_codes", "code", r.get("code").toUpperCase(Locale.US)));
        if (code == null) {
            return fail(1, "播放码无效");
        }
        if (!code.optString("used_by").isEmpty()) {
            return fail(1, "播放码已被使用");
        }
        JSONObject course = store.find("courses", code.optString("course_id"));
        put(code, "used_by", r.user.optString("uid"));
        store.insert("user_courses", json("user_id", r.user.optString("uid"), "course_id", course.optString("uid"), "is_free", 1,
                "expire_time", now() + 86400L * Math.max(1, course.optInt("expire_days", 365))));
        return ok("msg", "领取成功：" + course.optString("name"), "action", "course_detail",
                "action_url", r.base + "course/detail?course_id=" + course.optString("uid"));
    }

    /** A scanned QR code: a stored code's action, or a play code to redeem. */
    private JSONObject scan(Req r) {
        JSONObject code = first(store.where("qrcodes", "code", r.get("code")));
        if (code != null) {
            return ok("action", code.optString("action"), "action_url", abs(r, code.optString("path")));
        }
        if (first(store.where("play_codes", "code", r.get("code").toUpperCase(Locale.US))) != null) {
            return ok("action", "playcode", "action_url", r.base + "course/receive?code=" + r.get("code"));
        }
        return fail(1, "无法识别的二维码");
    }

    /** Confirms the web login whose QR code was scanned, for the signed-in user. */
    private JSONObject webLogin(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject session = first(store.where("web_logins", "key", r.get("key")));
        if (session == null) {
            return fail(1, "二维码已过期");
        }
        put(session, "user_id", r.user.optString("uid"));
        put(session, "time", now());
        return ok("msg", "网页端登录成功");
    }

    private JSONObject survey(Req r) {
        JSONObject survey = store.find("surveys", r.get("uid"));
        return survey == null ? fail(1, "调查不存在") : ok("uid", survey.optString("uid"), "title", survey.optString("title"),
                "edit_time", survey.optLong("edit_time"), "content", survey.optString("content"));
    }

    // ---- courses and videos ----

    private boolean owns(Req r, String courseId) {
        if (r.user == null) {
            return false;
        }
        for (JSONObject owned : store.where("user_courses", "user_id", r.user.optString("uid"))) {
            if (owned.optString("course_id").equals(courseId) && owned.optLong("expire_time") > now()) {
                return true;
            }
        }
        return false;
    }

    private JSONObject videoFields(Req r, JSONObject v, JSONObject into) {
        put(into, "uid", v.optString("uid"));
        put(into, "name", v.optString("name"));
        put(into, "image", abs(r, v.optString("image")));
        put(into, "url", r.base + "files/video_" + v.optString("uid") + ".avi");
        put(into, "url_prefix", v.optString("url_prefix"));
        put(into, "url_suffix", "");
        put(into, "file_key", "");
        put(into, "water_show", store.db.optJSONObject("config").optInt("water_show"));
        put(into, "water_hide", store.db.optJSONObject("config").optInt("water_hide"));
        put(into, "is_live", 0);
        put(into, "audition_time", owns(r, v.optString("course_id")) ? "0" : v.optString("audition_time"));
        return into;
    }

    private JSONObject courseDetail(Req r) {
        JSONObject c = store.find("courses", r.get("course_id"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        if (r.user != null) {
            for (JSONObject old : store.where("browses", "user_id", r.user.optString("uid"))) {
                if (old.optString("course_id").equals(c.optString("uid"))) {
                    store.delete("browses", old.optString("uid"));
                }
            }
            store.insert("browses", json("user_id", r.user.optString("uid"), "course_id", c.optString("uid"), "time", now()));
        }
        boolean bought = owns(r, c.optString("uid"));
        JSONObject video = first(store.where("videos", "course_id", c.optString("uid")));
        return ok("uid", c.optString("uid"), "name", c.optString("name"), "image", abs(r, c.optString("image")),
                "video", video == null ? new JSONObject() : videoFields(r, video, new JSONObject()),
                "action", bought ? "my_course" : "purchase",
                "action_url", bought ? r.base + "course/mycourse" : r.base + "order/purchase?course_id=" + c.optString("uid"),
                "show_price", money(c.optInt("price")), "price_origin", money(c.optInt("price_origin")),
                "show_cart", c.optInt("price") > 0 && !bought ? 1 : 0,
                "order_text", bought ? "已购买" : c.optInt("price") > 0 ? "立即购买" : "免费领取",
                "can_buy", bought ? 0 : 1, "has_buy", bought ? 1 : 0,
                "value1", store.where("user_courses", "course_id", c.optString("uid")).size() + "人已学",
                "value2", "有效期" + c.optInt("expire_days") + "天",
                "contact", link("咨询客服", "qq", c.optString("qq_num")));
    }

    private JSONObject courseView(Req r) throws Exception {
        JSONObject c = store.find("courses", r.get("course_id"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        JSONObject team = store.find("teams", c.optString("team_id"));
        JSONObject owned = null;
        for (JSONObject o : store.where("user_courses", "course_id", c.optString("uid"))) {
            if (r.user != null && o.optString("user_id").equals(r.user.optString("uid"))) {
                owned = o;
            }
        }
        return ok("name", c.optString("name"), "show_price", money(c.optInt("price")),
                "price_origin", money(c.optInt("price_origin")), "end_time", owned == null ? 0 : owned.optLong("expire_time"),
                "notice", c.optString("notice"), "update", "已更新" + store.where("videos", "course_id", c.optString("uid")).size() + "讲",
                "qq_num", c.optString("qq_num"), "qq_key_android", c.optString("qq_num"), "qq_desc", "课程答疑群",
                "team_name", team == null ? "" : team.optString("name"), "team_id", c.optString("team_id"),
                "images", new JSONArray().put(json("image", abs(r, c.optString("image")), "img_ratio", 1.6,
                        "action", "", "action_url", "")),
                "description", c.optString("description"), "expire_time", owned == null ? 0 : owned.optLong("expire_time"));
    }

    private JSONObject courseVideo(Req r) {
        JSONObject c = store.find("courses", r.get("course_id"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        List<JSONObject> videos = store.where("videos", "course_id", c.optString("uid"));
        int pages = Math.max(1, (videos.size() + PAGE - 1) / PAGE);
        int pageNum = Math.min(pages, Math.max(1, r.num("page_num")));
        int download = owns(r, c.optString("uid")) ? 1 : 0;
        JSONArray list = new JSONArray();
        for (JSONObject v : videos.subList((pageNum - 1) * PAGE, Math.min(videos.size(), pageNum * PAGE))) {
            JSONObject row = videoFields(r, v, new JSONObject());
            put(row, "is_download", download);
            put(row, "message", v.optString("message"));
            put(row, "action", "video_detail");
            put(row, "action_url", r.base + "video/detail?video_id=" + v.optString("uid"));
            list.put(row);
        }
        JSONObject team = store.find("teams", c.optString("team_id"));
        return ok("total_page", pages, "total_count", videos.size(), "course_id", c.optString("uid"),
                "uid", c.optString("uid"), "name", c.optString("name"), "image", abs(r, c.optString("image")),
                "team_name", team == null ? "" : team.optString("name"), "list", list, "last_data", 1);
    }

    private JSONObject courseRelate(Req r) {
        return ok("list", new JSONArray(courseRows(r, related(store.find("courses", r.get("course_id"))))), "last_data", 1);
    }

    /** The other courses of a course's board (none without a course). */
    private List<JSONObject> related(JSONObject course) {
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject other : store.all("courses")) {
            if (course != null && other != course && other.optString("board_id").equals(course.optString("board_id"))) {
                others.add(other);
            }
        }
        return others;
    }

    private JSONObject myCourses(Req r) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject owned : store.where("user_courses", "user_id", r.user.optString("uid"))) {
            JSONObject course = store.find("courses", owned.optString("course_id"));
            if (course != null && owned.optInt("is_free") == (r.flag("is_free") ? 1 : 0) && !courses.contains(course)) {
                courses.add(course);
            }
        }
        return page(r, courseRows(r, courses), ok());
    }

    private JSONObject myBrowse(Req r) {
        if (r.user == null) {
            return login();
        }
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject browse : store.where("browses", "user_id", r.user.optString("uid"))) {
            JSONObject course = store.find("courses", browse.optString("course_id"));
            if (course != null) {
                courses.add(0, course);
            }
        }
        return page(r, courseRows(r, courses), ok());
    }

    private JSONObject teamView(Req r) {
        JSONObject team = store.find("teams", r.get("team_id"));
        if (team == null) {
            return fail(1, "团队不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : store.where("teachers", "team_id", team.optString("uid"))) {
            list.put(json("show_type", "list_teacher", "uid", t.optString("uid"), "image", abs(r, t.optString("image")),
                    "name", t.optString("name"), "title", t.optString("title"), "gender", t.optInt("gender"),
                    "guide", t.optString("guide"), "school", t.optString("school"), "college", t.optString("college"),
                    "action", "teacher_detail", "action_url", r.base + "teacher/view?teacher_id=" + t.optString("uid")));
        }
        for (JSONObject row : courseRows(r, store.where("courses", "team_id", team.optString("uid")))) {
            list.put(row);
        }
        return ok("image", abs(r, team.optString("image")), "name", team.optString("name"),
                "description", team.optString("description"), "list", list, "last_data", 1);
    }

    private JSONObject teacherView(Req r) {
        JSONObject t = store.find("teachers", r.get("teacher_id"));
        if (t == null) {
            return fail(1, "老师不存在");
        }
        JSONObject out = copy(t);
        put(out, "image", abs(r, t.optString("image")));
        put(out, "state", 0);
        return out;
    }

    private JSONObject videoDetail(Req r) {
        JSONObject v = store.find("videos", r.get("video_id"));
        if (v == null) {
            return fail(1, "视频不存在");
        }
        String me = r.user == null ? "" : r.user.optString("uid");
        JSONObject course = store.find("courses", v.optString("course_id"));
        JSONObject out = videoFields(r, v, ok());
        boolean bought = owns(r, v.optString("course_id"));
        put(out, "share_type", 0);
        put(out, "has_like", has(v, "likes", me) ? 1 : has(v, "dislikes", me) ? -1 : 0);
        put(out, "like_count", count(v, "likes"));
        put(out, "dislike_count", count(v, "dislikes"));
        put(out, "score", String.format(Locale.US, "%.1f", 5.0 * (count(v, "likes") + 1) / (count(v, "likes") + count(v, "dislikes") + 1)));
        put(out, "value1", course == null ? "" : course.optString("name"));
        put(out, "value2", v.optString("length"));
        put(out, "share_note", "");
        put(out, "buy_note", bought ? "" : "试看" + v.optString("audition_time") + "秒，购买课程后观看完整视频");
        put(out, "action", bought || course == null ? "" : "course_detail");
        put(out, "action_url", bought || course == null ? "" : r.base + "course/detail?course_id=" + course.optString("uid"));
        put(out, "action_title", bought ? "" : "购买课程");
        put(out, "favor", new JSONArray(courseRows(r, related(course))));
        return out;
    }

    private JSONObject videoLike(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject v = store.find("videos", r.get("video_id"));
        if (v == null) {
            return fail(1, "视频不存在");
        }
        String me = r.user.optString("uid");
        toggle(v, "likes", me, r.num("value") == 1);
        toggle(v, "dislikes", me, r.num("value") == -1);
        return ok("has_like", r.num("value"), "like_count", count(v, "likes"), "dislike_count", count(v, "dislikes"),
                "msg", r.num("value") == 1 ? "已赞" : r.num("value") == -1 ? "已踩" : "已取消");
    }

    // ---- news ----

    private JSONObject newsView(Req r) {
        JSONObject n = store.find("news", r.get("news_id"));
        if (n == null) {
            return fail(1, "资讯不存在");
        }
        String me = r.user == null ? "" : r.user.optString("uid");
        return ok("uid", n.optString("uid"), "title", n.optString("title"), "author", n.optString("author"),
                "pub_time", n.optLong("pub_time"), "image", abs(r, n.optString("image")),
                "content", n.optString("content"), "reply_count", store.where("news_replies", "news_id", n.optString("uid")).size(),
                "reply_url", r.base + "news/reply?news_id=" + n.optString("uid"),
                "is_marked", has(n, "marks", me) ? 1 : 0, "share_title", n.optString("title"),
                "share_url", r.base + "news/view?news_id=" + n.optString("uid"));
    }

    private JSONObject replyRow(Req r, JSONObject reply, String kind) {
        String me = r.user == null ? "" : r.user.optString("uid");
        JSONObject refer = store.find(kind, reply.optString("refer_id"));
        String referText = "";
        if (refer != null) {
            JSONObject referUser = store.find("users", refer.optString("user_id"));
            referText = "引用 " + (referUser == null ? "" : referUser.optString("nick_name")) + "：" + refer.optString("content");
        }
        JSONObject row = json("uid", reply.optString("uid"), "pub_time", reply.optLong("pub_time"),
                "content", reply.optString("content"), "ontop", reply.optInt("ontop"), "refer_text", referText,
                "images", reply.optString("images"), "like_count", count(reply, "likes"),
                "is_liked", has(reply, "likes", me) ? 1 : 0);
        return author(r, reply, row);
    }

    private JSONObject newsReplies(Req r) {
        JSONObject n = store.find("news", r.get("news_id"));
        if (n == null) {
            return fail(1, "资讯不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject reply : store.where("news_replies", "news_id", n.optString("uid"))) {
            rows.add(replyRow(r, reply, "news_replies"));
        }
        return page(r, rows, ok("title", n.optString("title"), "pub_time", n.optLong("pub_time"),
                "author", n.optString("author"), "is_admin", r.user != null && r.user.optInt("is_admin") == 1 ? 1 : 0,
                "reply_count", rows.size()));
    }

    /** A new reply (or, with reply_id, an edit of one's own) to a news item or topic. */
    private JSONObject postReply(Req r, String kind, String parentKey, String parentId) {
        if (r.user == null) {
            return login();
        }
        if (store.find(kind.equals("replies") ? "topics" : "news", parentId) == null) {
            return fail(1, "内容不存在");
        }
        if (r.get("content").trim().isEmpty() && r.get("images").isEmpty()) {
            return fail(1, "请输入内容");
        }
        JSONObject reply = store.find(kind, r.get("reply_id"));
        if (reply != null && !reply.optString("user_id").equals(r.user.optString("uid"))) {
            return fail(1, "只能编辑自己的回复");
        }
        if (reply == null) {
            reply = store.insert(kind, json(parentKey, parentId, "user_id", r.user.optString("uid"), "pub_time", now(),
                    "refer_id", r.get("refer_id")));
        }
        put(reply, "content", r.get("content"));
        put(reply, "images", storedImages(r));
        if (kind.equals("replies")) {
            put(store.find("topics", parentId), "last_time", now());
        }
        return ok("msg", "回复成功", "reply_count", store.where(kind, parentKey, parentId).size());
    }

    private String storedImages(Req r) {
        StringBuilder out = new StringBuilder();
        for (String part : r.get("images").split("\\|\\|")) {
            if (!part.isEmpty()) {
                out.append(rel(r, part)).append("||");
            }
        }
        return out.toString();
    }

    private JSONObject deleteReply(Req r, String kind, String parentKey) {
        if (r.user == null) {
            return login();
        }
        JSONObject reply = store.find(kind, r.get("reply_id"));
        if (reply == null) {
            return fail(1, "回复不存在");
        }
        if (!reply.optString("user_id").equals(r.user.optString("uid")) && r.user.optInt("is_admin") != 1) {
            return fail(1, "没有权限删除");
        }
        store.delete(kind, reply.optString("uid"));
        return ok("msg", "已删除", "reply_count", store.where(kind, parentKey, reply.optString(parentKey)).size());
    }

    private JSONObject mark(Req r, String kind, String uid) {
        if (r.user == null) {
            return login();
        }
        JSONObject row = store.find(kind, uid);
        if (row == null) {
            return fail(1, "内容不存在");
        }
        toggle(row, "marks", r.user.optString("uid"), r.flag("value"));
        if (r.p.containsKey("notify")) {
            toggle(row, "notify", r.user.optString("uid"), r.flag("notify"));
        }
        return ok("msg", r.p.containsKey("notify") && !r.p.containsKey("value") ? (r.flag("notify") ? "已开启回复提醒" : "已关闭回复提醒")
                : r.flag("value") ? "收藏成功" : "已取消收藏");
    }

    private JSONObject like(Req r, String kind, String uid) {
        if (r.user == null) {
            return login();
        }
        JSONObject row = store.find(kind, uid);
        if (row == null) {
            return fail(1, "内容不存在");
        }
        toggle(row, "likes", r.user.optString("uid"), r.flag("value"));
        return ok("msg", r.flag("value") ? "点赞成功" : "已取消点赞", "like_count", count(row, "likes"));
    }

    // ---- forum ----

    private JSONObject topicView(Req r) {
        JSONObject t = store.find("topics", r.get("topic_id"));
        if (t == null) {
            return fail(1, "帖子不存在");
        }
        String me = r.user == null ? "" : r.user.optString("uid");
        boolean admin = r.user != null && r.user.optInt("is_admin") == 1;
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> replies = store.where("replies", "topic_id", t.optString("uid"));
        for (JSONObject reply : replies) {
            if (!r.flag("only_user") || reply.optString("user_id").equals(t.optString("user_id"))) {
                rows.add(replyRow(r, reply, "replies"));
            }
        }
        if (r.flag("reverse")) {
            Collections.reverse(rows);
        }
        // every page carries the count (the app updates its reply count from later pages too)
        JSONObject out = ok("reply_count", replies.size());
        if (r.get("last_id").isEmpty()) {
            JSONObject board = store.find("boards", t.optString("board_id"));
            JSONObject question = store.find("questions", t.optString("question_id"));
            author(r, t, out);
            for (Object[] pair : new Object[][]{{"uid", t.optString("uid")}, {"title", t.optString("title")},
                    {"content", t.optString("content")}, {"pub_time", t.optLong("pub_time")},
                    {"images", t.optString("images")}, {"like_count", count(t, "likes")},
                    {"is_liked", has(t, "likes", me) ? 1 : 0}, {"reply_url", r.base + "topic/reply?topic_id=" + t.optString("uid")},
                    {"is_marked", has(t, "marks", me) ? 1 : 0}, {"is_notify", has(t, "notify", me) ? 1 : 0},
                    {"is_locked", t.optInt("is_locked")}, {"is_admin", admin ? 1 : 0},
                    {"can_edit", admin || t.optString("user_id").equals(me) ? 1 : 0},
                    {"question_name", question == null ? "" : question.optString("title")},
                    {"question_action", question == null ? "" : "question_detail"},
                    {"question_url", question == null ? "" : r.base + "question/paper?question_id=" + question.optString("uid")},
                    {"board_name", board == null ? "" : board.optString("title")}, {"board_action", "search_list"},
                    {"board_url", r.base + "topic/list?board_id=" + t.optString("board_id")},
                    {"move_url", r.base + "board/search?action=move"}}) {
                put(out, (String) pair[0], pair[1]);
            }
        }
        return page(r, rows, out);
    }

    /** New topic (to post_url with board_id), or edit of one's own topic (topic_id); no board → state 102 to pick one. */
    private JSONObject topicPost(Req r) {
        if (r.user == null) {
            return login();
        }
        if (r.get("title").trim().isEmpty() || r.get("content").trim().isEmpty()) {
            return fail(1, "请输入标题和内容");
        }
        JSONObject topic = store.find("topics", r.get("topic_id"));
        if (topic != null) {
            if (!topic.optString("user_id").equals(r.user.optString("uid")) && r.user.optInt("is_admin") != 1) {
                return fail(1, "只能编辑自己的帖子");
            }
        } else {
            JSONObject board = store.find("boards", r.get("board_id"));
            if (board == null || !board.optString("kind").equals("forum")) {
                return json("state", 102, "msg", "请选择发帖的版块", "action_url", r.base + "board/search");
            }
            topic = store.insert("topics", json("board_id", board.optString("uid"), "user_id", r.user.optString("uid"),
                    "pub_time", now(), "question_id", r.get("question_id")));
        }
        put(topic, "title", r.get("title"));
        put(topic, "content", r.get("content"));
        put(topic, "images", storedImages(r));
        put(topic, "last_time", now());
        return ok("msg", "发布成功", "topic_id", topic.optString("uid"));
    }

    private JSONObject deleteTopic(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject topic = store.find("topics", r.get("topic_id"));
        if (topic == null) {
            return fail(1, "帖子不存在");
        }
        if (!topic.optString("user_id").equals(r.user.optString("uid")) && r.user.optInt("is_admin") != 1) {
            return fail(1, "没有权限删除");
        }
        store.delete("topics", topic.optString("uid"));
        for (JSONObject reply : store.where("replies", "topic_id", topic.optString("uid"))) {
            store.delete("replies", reply.optString("uid"));
        }
        return ok("msg", "帖子已删除");
    }

    /** Admin: move (or copy) a topic to the board whose list url is given. */
    private JSONObject moveTopic(Req r) {
        if (r.user == null) {
            return login();
        }
        if (r.user.optInt("is_admin") != 1) {
            return fail(1, "只有管理员可以移动帖子");
        }
        JSONObject topic = store.find("topics", r.get("topic_id"));
        String boardId = r.get("url").replaceAll(".*board_id=(\\d+).*", "$1");
        if (topic == null || store.find("boards", boardId) == null) {
            return fail(1, "帖子或版块不存在");
        }
        if (r.flag("is_copy")) {
            JSONObject copy = copy(topic);
            put(copy, "board_id", boardId);
            store.insert("topics", copy);
            return ok("msg", "已复制");
        }
        put(topic, "board_id", boardId);
        return ok("msg", "已移动");
    }

    // ---- material, questions, articles, files ----

    private JSONObject materialDetail(Req r) {
        JSONObject m = store.find("materials", r.get("material_id"));
        if (m == null) {
            return fail(1, "资料不存在");
        }
        JSONArray chapters = new JSONArray();
        for (JSONObject c : store.where("chapters", "material_id", m.optString("uid"))) {
            JSONArray sections = new JSONArray();
            for (JSONObject s : store.where("sections", "chapter_id", c.optString("uid"))) {
                JSONObject file = first(store.where("files", "section_id", s.optString("uid")));
                sections.put(json("uid", s.optString("uid"), "title", s.optString("title"),
                        "question_count", store.where("questions", "section_id", s.optString("uid")).size(),
                        "topic_count", store.where("topics", "material_id", m.optString("uid")).size(),
                        "topic_url", r.base + "topic/list?material_id=" + m.optString("uid"),
                        "file_url", file == null ? "" : r.base + "file/view?file_id=" + file.optString("uid"),
                        "action_url", r.base + "question/paper?section_id=" + s.optString("uid"),
                        "index_mode", s.optInt("index_mode")));
            }
            // A chapter row with a url opens that web page instead of unfolding, so only a chapter
            // without sections gets one.
            chapters.put(json("title", c.optString("title"), "single", c.optInt("single"), "url",
                    sections.length() == 0 ? r.base + "material/page?chapter_id=" + c.optString("uid") : "", "list", sections));
        }
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject other : store.where("materials", "subject_id", m.optString("subject_id"))) {
            if (other != m) {
                others.add(materialRow(r, other));
            }
        }
        return ok("title", m.optString("title"), "topic_url", r.base + "topic/list?material_id=" + m.optString("uid"),
                "latex_url", r.base + "files/latex_" + m.optString("uid") + ".zip", "notice", "",
                "favor", new JSONArray(others), "list", chapters);
    }

    /** A chapter's web page (opened in the browser): its sections with their questions. */
    private Object chapterPage(Req r) {
        JSONObject c = store.find("chapters", r.get("chapter_id"));
        if (c == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(c.optString("title")).append("</title></head><body><h3>").append(c.optString("title")).append("</h3>");
        for (JSONObject s : store.where("sections", "chapter_id", c.optString("uid"))) {
            html.append("<h4>").append(s.optString("title")).append("</h4><ol>");
            for (JSONObject q : store.where("questions", "section_id", s.optString("uid"))) {
                html.append("<li>").append(q.optString("question")).append("</li>");
            }
            html.append("</ol>");
        }
        return html.append("</body></html>").toString();
    }

    private JSONObject questionRow(Req r, JSONObject q) {
        String me = r.user == null ? "" : r.user.optString("uid");
        String latex = q.optString("latex").isEmpty() ? "" : "<img src=\"" + abs(r, q.optString("latex")) + "\" alt=\"latex\"/>";
        // The options ("<p>A. …</p>" paragraphs of the stored text) go apart, as "choice" joined by "||".
        List<String> options = new ArrayList<>();
        java.util.regex.Matcher option = java.util.regex.Pattern.compile("<p>[A-D]\\. (.*?)</p>").matcher(q.optString("question"));
        while (option.find()) {
            options.add(option.group(1));
        }
        JSONObject material = store.find("materials", q.optString("material_id"));
        return json("uid", q.optString("uid"), "title", q.optString("title"),
                "question", q.optString("question").replaceAll("<p>[A-D]\\. .*?</p>", "") + latex, "choice", String.join("||", options),
                "answer", q.optString("answer"), "analysis", q.optString("analysis"),
                "material", material == null ? "" : material.optString("title"),
                "topic_count", store.where("topics", "question_id", q.optString("uid")).size(),
                "video_url", q.optString("video_id").isEmpty() ? "" : r.base + "video/detail?video_id=" + q.optString("video_id"),
                "video_image", q.optString("video_id").isEmpty() ? "" : abs(r, "img/video.png"),
                "question_type", q.optInt("question_type", 1), "share_url", r.base + "question/answer?question_id=" + q.optString("uid"),
                "is_marked", has(q, "marks", me) ? 1 : 0);
    }

    /** A question paper: a section's questions (one description page, then one page each), or a single question. */
    private JSONObject paper(Req r) {
        List<JSONObject> questions = new ArrayList<>();
        JSONObject section = store.find("sections", r.get("section_id"));
        JSONObject single = store.find("questions", r.get("question_id"));
        if (section != null) {
            questions = store.where("questions", "section_id", section.optString("uid"));
        } else if (single != null) {
            questions.add(single);
        } else {
            return fail(1, "试题不存在");
        }
        JSONArray list = new JSONArray();
        if (section != null) {
            list.put(json("node_type", 0, "content", "", "list", new JSONArray().put(json("uid", "",
                    "title", section.optString("title"), "question", "共" + questions.size() + "题"))));
        }
        for (JSONObject q : questions) {
            list.put(json("node_type", 1, "content", "", "list", new JSONArray().put(questionRow(r, q))));
        }
        // Papers are kept on the device for a day (a chapter's "cache" stores each section's paper).
        return json("state", 0, "cache_sec", 86400, "question_index", -1, "partition_index", 0, "list", list);
    }

    private JSONObject answer(Req r) {
        JSONObject q = store.find("questions", r.get("question_id"));
        if (q == null) {
            return fail(1, "试题不存在");
        }
        JSONArray none = new JSONArray();
        JSONArray latex = q.optString("latex").isEmpty() ? none : new JSONArray().put(json("image", abs(r, q.optString("latex"))));
        return ok("question", q.optString("question"), "question_img", latex, "answer", q.optString("answer"),
                "answer_img", none, "analysis_img", none, "note", q.optString("analysis"), "note_img", none);
    }

    private JSONObject markedQuestions(Req r) {
        if (r.user == null) {
            return login();
        }
        String me = r.user.optString("uid");
        JSONArray list = new JSONArray();
        if (r.get("material_id").isEmpty()) {
            for (JSONObject m : store.all("materials")) {
                int marked = 0;
                for (JSONObject q : store.where("questions", "material_id", m.optString("uid"))) {
                    marked += has(q, "marks", me) ? 1 : 0;
                }
                if (marked > 0) {
                    list.put(json("title", m.optString("title"), "question_count", marked, "image", abs(r, m.optString("image")),
                            "material_id", m.optString("uid")));
                }
            }
        } else {
            for (JSONObject s : store.all("sections")) {
                int marked = 0;
                for (JSONObject q : store.where("questions", "section_id", s.optString("uid"))) {
                    marked += has(q, "marks", me) && q.optString("material_id").equals(r.get("material_id")) ? 1 : 0;
                }
                JSONObject chapter = store.find("chapters", s.optString("chapter_id"));
                if (marked > 0) {
                    list.put(json("chapter_title", chapter == null ? "" : chapter.optString("title"),
                            "section_title", s.optString("title"), "question_count", marked,
                            "action_url", r.base + "question/paper?section_id=" + s.optString("uid")));
                }
            }
        }
        return ok("list", list, "last_data", 1);
    }

    private JSONObject article(Req r, JSONObject a) {
        if (a == null) {
            return fail(1, "文章不存在");
        }
        return ok("uid", a.optString("uid"), "title", a.optString("title"), "content", a.optString("content"));
    }

    private JSONObject fileView(Req r) throws Exception {
        JSONObject f = store.find("files", r.get("file_id"));
        if (f == null) {
            return fail(1, "文件不存在");
        }
        put(f, "view_count", f.optInt("view_count") + 1);
        byte[] data = store.file(f.optString("path"));
        return ok("uid", f.optString("uid"), "file_name", f.optString("file_name"), "description", f.optString("description"),
                "file_size", data == null ? 0 : data.length, "edit_time", f.optLong("edit_time"),
                "view_count", f.optInt("view_count"), "url", abs(r, f.optString("path")));
    }

    // ---- messages and feedback ----

    private JSONObject messageList(Req r) {
        if (r.user == null) {
            return login();
        }
        String me = r.user.optString("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : store.all("messages")) {
            // type 1: sent by me; otherwise: sent to me
            if ((r.num("type") == 1 ? m.optString("from_id") : m.optString("to_id")).equals(me)) {
                JSONObject other = store.find("users", r.num("type") == 1 ? m.optString("to_id") : m.optString("from_id"));
                rows.add(0, json("uid", m.optString("uid"), "user_id", other == null ? "" : other.optString("uid"),
                        "title", m.optString("content"), "is_read", m.optInt("is_read"), "edit_time", m.optLong("edit_time"),
                        "nick_name", other == null ? "系统消息" : other.optString("nick_name"),
                        "avatar", abs(r, other == null ? "img/system.png" : other.optString("avatar")),
                        "action", "message_detail", "action_url", r.base + "message/view?message_id=" + m.optString("uid")));
            }
        }
        return page(r, rows, ok());
    }

    private JSONObject messageView(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONObject m = store.find("messages", r.get("message_id"));
        String me = r.user.optString("uid");
        if (m == null || !(m.optString("to_id").equals(me) || m.optString("from_id").equals(me))) {
            return fail(1, "消息不存在");
        }
        if (m.optString("to_id").equals(me)) {
            put(m, "is_read", 1);
        }
        JSONObject from = store.find("users", m.optString("from_id"));
        String content = m.optString("content");
        return ok("uid", m.optString("uid"), "user_id", m.optString("from_id").equals(me) ? "" : m.optString("from_id"),
                "title", content.length() > 12 ? content.substring(0, 12) + "…" : content,
                "nick_name", from == null ? "系统消息" : from.optString("nick_name"),
                "avatar", abs(r, from == null ? "img/system.png" : from.optString("avatar")),
                "content", content, "edit_time", m.optLong("edit_time"));
    }

    private JSONObject messagePost(Req r) {
        if (r.user == null) {
            return login();
        }
        if (store.find("users", r.get("user_id")) == null) {
            return fail(1, "收信人不存在");
        }
        if (r.get("content").trim().isEmpty()) {
            return fail(1, "请输入内容");
        }
        store.insert("messages", json("from_id", r.user.optString("uid"), "to_id", r.get("user_id"),
                "content", r.get("content"), "is_read", 0, "edit_time", now()));
        return ok("msg", "发送成功");
    }

    private JSONObject suggestion(Req r) {
        if (r.get("content").trim().isEmpty()) {
            return fail(1, "请输入反馈内容");
        }
        store.insert("suggestions", json("user_id", r.user == null ? "" : r.user.optString("uid"), "type", r.get("type"),
                "refer_id", r.get("refer_id"), "content", r.get("content"), "contact", r.get("contact"), "time", now()));
        return ok("msg", "感谢您的反馈");
    }

    // ---- words ----

    private JSONObject dictView(Req r) {
        JSONObject config = store.db.optJSONObject("config");
        long backup = r.user == null ? 0 : r.user.optLong("dict_time");
        return ok("kill_text", config.optString("kill_text"),
                "suggest", link("背单词方法指导", "article_detail", r.base + "article/guide?type=dict"),
                "down_url", r.base + "files/dict.hs",
                "backup_time", backup == 0 ? "" : date(backup, "yyyy-MM-dd HH:mm"),
                "ad", ad(r, "dict"));
    }

    /** The ad a place shows (data.json "ads"): a link to its course, named as the course; none without one. */
    private Object ad(Req r, String place) {
        JSONObject ad = first(store.where("ads", "place", place));
        JSONObject course = ad == null ? null : store.find("courses", ad.optString("course_id"));
        return course == null ? "" : link(course.optString("name"), "course_detail", r.base + "course/detail?course_id=" + course.optString("uid"));
    }

    private JSONObject dictBackup(Req r) throws Exception {
        if (r.user == null) {
            return login();
        }
        put(r.user, "dict", new JSONArray(r.get("data")));
        put(r.user, "dict_time", now());
        return ok("msg", "备份成功，共" + r.user.getJSONArray("dict").length() + "个单词");
    }

    private JSONObject dictRestore(Req r) {
        if (r.user == null) {
            return login();
        }
        JSONArray data = r.user.optJSONArray("dict");
        if (data == null) {
            return fail(1, "还没有备份");
        }
        return ok("data", data, "msg", "恢复成功");
    }

    // ---- uploads ----

    private JSONObject upload(Req r) {
        if (r.user == null) {
            return login();
        }
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) {
            return fail(1, "没有收到文件");
        }
        String name = r.fileNames.get("file");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "upload/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        store.uploads.put(path, data);
        // a server path, as the app joins it into "images" (p1||p2||) that readers put after BASE_URL
        return ok("file_name", path, "msg", "上传成功");
    }
}
