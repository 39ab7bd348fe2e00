/*
 * Stand-in of the app's CMS server, for the tests and the start command (not part of the app).
 * It answers every endpoint of mobile/network/CommonNetworkService on 127.0.0.1 with the JDK's
 * HTTP server and Gson. State is in memory, seeded from stubs/server/data.json at start, and every
 * answer is computed from that state and the request. Images named in answers (/images/NAME.png)
 * are served by this server as small placeholder PNGs, with absolute URLs built from its address.
 */
package co.nz.melvono.whstl.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler {

    /** Starts the server once per JVM on a free port and sets System property BASE_URL to its address. */
    public static synchronized String start() {
        String url = System.getProperty("BASE_URL");
        if (url != null) return url;
        url = new StubServer().base;
        System.setProperty("BASE_URL", url);
        return url;
    }

    static class User {
        String id, firstName, surName, email, password, company, firebaseToken, deviceType;
        boolean groupSubscription;
        Set<String> channels = new LinkedHashSet<>();
    }

    static class Comment {
        String id, storyId, userId, text;
        long time;
    }

    static class Award {
        String from, to, reason;
        int amount;
        long time;
        boolean announced;
    }

    /** Image paths answered with 404, as images gone from the CMS (set by the tests). */
    public static final Set<String> missingImages = Collections.synchronizedSet(new HashSet<String>());

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 86400;
    private static final Pattern ITEMS = Pattern.compile("/([^/]+)/(items|items-categories|items-by-category)(?:/([^/]+))?");

    private final String base;
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, JsonObject> polls = new HashMap<>();
    private final Map<String, Map<String, String>> votes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Award> awards = new ArrayList<>();
    private int nextId = 1000;

    private StubServer() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            long now = now();
            for (JsonElement e : data.getAsJsonArray("users")) {
                User u = GSON.fromJson(e, User.class);
                users.put(u.id, u);
            }
            for (JsonElement e : data.getAsJsonArray("channels"))
                channels.put(str(e.getAsJsonObject(), "groupID"), e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("stories")) {
                JsonObject s = e.getAsJsonObject();
                stories.put(str(s, "storyID"), s);
                likes.put(str(s, "storyID"), new LinkedHashSet<>(strings(s.get("likedBy"))));
                for (JsonElement ce : s.getAsJsonArray("body")) {
                    JsonObject c = ce.getAsJsonObject();
                    if (!c.has("pollId")) continue;
                    polls.put(str(c, "pollId"), c);
                    Map<String, String> v = new LinkedHashMap<>();
                    if (c.has("votes")) for (Map.Entry<String, JsonElement> ve : c.getAsJsonObject("votes").entrySet())
                        v.put(ve.getKey(), ve.getValue().getAsString());
                    votes.put(str(c, "pollId"), v);
                }
            }
            for (JsonElement e : data.getAsJsonArray("comments")) {
                Comment c = GSON.fromJson(e, Comment.class);
                c.id = String.valueOf(nextId++);
                c.time = now - e.getAsJsonObject().get("minutesAgo").getAsLong() * 60;
                comments.add(c);
            }
            for (JsonElement e : data.getAsJsonArray("awards")) {
                Award a = GSON.fromJson(e, Award.class);
                a.time = now - e.getAsJsonObject().get("daysAgo").getAsLong() * DAY;
                awards.add(a);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this);
            http.start();
            base = "http://127.0.0.1:" + http.getAddress().getPort();
        } catch (IOException e) {
            throw new RuntimeException("stub server: " + e, e);
        }
    }

    /** stubs/server/data.json, found from the working directory up. */
    private static File dataFile() throws IOException {
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data.json");
            if (f.isFile()) return f;
        }
        throw new IOException("stubs/server/data.json not found");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && !missingImages.contains(path)) {
                byte[] png = png(path.hashCode());
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
                return;
            }
            String body = new String(readAll(ex), StandardCharsets.UTF_8).trim();
            JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), in,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Reply r) {
            status = r.status;
            answer = result(false, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            answer = result(false, "Bad request: " + e);
        }
        byte[] out = GSON.toJson(absolute(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** An error answer: HTTP status plus {"success":false,"message":...}. */
    static class Reply extends RuntimeException {
        final int status;
        Reply(int status, String message) { super(message); this.status = status; }
    }

    private JsonElement route(String method, String path, Map<String, String> q, JsonObject in, String auth) {
        if (!path.startsWith("/api/")) throw new Reply(404, "Not found: " + path);
        String p = path.substring(4);
        String call = method + " " + p;
        switch (call) {
            case "GET /whstl-data": return obj("password_validation", str(data, "passwordValidation"));
            case "POST /check-email": return checkEmail(in);
            case "POST /register": return register(in);
            case "POST /login": return login(in);
            case "POST /reset-password": return resetPassword(in);
        }
        String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        User u = users.get(sessions.get(token));
        if (u == null) throw new Reply(401, "Your session has expired. Please log in again.");
        switch (call) {
            case "GET /logout": sessions.remove(token); return result(true, "You have been logged out.");
            case "POST /change-password": return changePassword(u, in);
            case "POST /update-device":
                u.firebaseToken = str(in, "firebase_token");
                u.deviceType = str(in, "type");
                return result(true, "Device updated.");
            case "GET /channels": return channelList(u);
            case "PUT /channels/update": return updateChannels(u, in);
            case "GET /stories": return storyList(u, stories.values(), false);
            case "POST /stories-by-channel": return storiesByChannel(u, in, false);
            case "GET /offline-stories": return storiesByChannel(u, new JsonObject(), true);
            case "GET /nearby-stories": return nearby(u, q);
            case "POST /like": return like(u, in);
            case "POST /poll-vote": return vote(u, in);
            case "POST /comment": return addComment(u, in);
            case "POST /comment/update": return editComment(u, in);
            case "GET /comments": return commentList(q);
            case "GET /awards/user-voting-data": return votingData(u);
            case "POST /awards/search": return search(u, in);
            case "POST /awards/vote": return award(u, in);
            case "GET /awards/my-awards": return myAwards(u);
            case "GET /awards/new-awards": return newAward(u);
        }
        if (method.equals("GET") && p.startsWith("/stories/")) return story(u, p.substring(9));
        if (method.equals("DELETE") && p.startsWith("/comment/")) return deleteComment(u, p.substring(9));
        Matcher m = ITEMS.matcher(p);
        if (m.matches() && data.getAsJsonObject("items").has(m.group(1))) return items(u, m, method, in);
        throw new Reply(404, "Not found: " + method + " " + path);
    }

    // ---------------------------------------------------------------- accounts and sessions

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private void checkTenant(JsonObject in) {
        if (in.has("tenant_id") && !str(in, "tenant_id").equals(str(data, "tenantId")))
            throw new Reply(400, "Unknown organisation.");
    }

    private static boolean strong(String pw) {
        return pw != null && pw.length() >= 8 && pw.matches(".*[A-Z].*") && pw.matches(".*[a-z].*") && pw.matches(".*[0-9].*");
    }

    private JsonObject checkEmail(JsonObject in) {
        checkTenant(in);
        String email = str(in, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result(false, "Please enter a valid email address.");
        if (byEmail(email) != null) return result(false, "An account with this email already exists.");
        return result(true, "This email is available.");
    }

    private JsonObject register(JsonObject in) {
        JsonObject check = checkEmail(in);
        if (!check.get("success").getAsBoolean()) return check;
        String first = str(in, "first_name"), sur = str(in, "surname"), pw = str(in, "password");
        if (first == null || first.trim().isEmpty() || sur == null || sur.trim().isEmpty()) return result(false, "Please enter your first name and surname.");
        if (!strong(pw)) return result(false, str(data, "passwordValidation"));
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.firstName = first.trim();
        u.surName = sur.trim();
        u.email = str(in, "email").trim();
        u.password = pw;
        u.company = "Whstl Ltd";
        users.put(u.id, u);
        log("mail to " + u.email + ": Welcome to Whstl, " + u.firstName + "! Your account is ready.");
        return result(true, "Thanks for registering. We have sent an email to " + u.email + ".");
    }

    private JsonObject login(JsonObject in) {
        checkTenant(in);
        User u = byEmail(str(in, "email"));
        if (u == null || !u.password.equals(str(in, "password"))) return result(false, "The email or password is incorrect.");
        if (in.has("firebase_token")) u.firebaseToken = str(in, "firebase_token");
        if (in.has("type")) u.deviceType = str(in, "type");
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return obj("success", true, "message", "Welcome back, " + u.firstName + ".", "sessionToken", token,
                "firstName", u.firstName, "surName", u.surName, "groupSubscription", u.groupSubscription);
    }

    private JsonObject resetPassword(JsonObject in) {
        User u = byEmail(str(in, "email"));
        if (u == null) return result(false, "There is no account with this email address.");
        log("mail to " + u.email + ": reset your password at " + base + "/reset?token=" + UUID.randomUUID());
        return result(true, "We have sent a link to reset your password to " + u.email + ".");
    }

    private JsonObject changePassword(User u, JsonObject in) {
        if (!u.password.equals(str(in, "password"))) return result(false, "Your current password is incorrect.");
        if (!strong(str(in, "newPassword"))) return result(false, str(data, "passwordValidation"));
        u.password = str(in, "newPassword");
        return result(true, "Your password has been changed.");
    }

    // ---------------------------------------------------------------- channels and stories

    private boolean subscribed(User u, String channelId) {
        JsonObject c = channels.get(channelId);
        return c != null && (!"optional".equals(str(c, "groupType")) || u.channels.contains(channelId));
    }

    private JsonArray channelList(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : channels.values()) {
            JsonObject o = c.deepCopy();
            o.addProperty("isSubscribed", subscribed(u, str(c, "groupID")));
            a.add(o);
        }
        return a;
    }

    private JsonObject updateChannels(User u, JsonObject in) {
        List<String> add = strings(in.get("subscribedGroupID")), drop = strings(in.get("unsubscribedGroupID"));
        List<String> all = new ArrayList<>(add);
        all.addAll(drop);
        for (String id : all) {
            if (!channels.containsKey(id)) return result(false, "Unknown channel " + id + ".");
            if (drop.contains(id) && !"optional".equals(str(channels.get(id), "groupType")))
                return result(false, str(channels.get(id), "groupName") + " cannot be unsubscribed.");
        }
        for (String id : add) if ("optional".equals(str(channels.get(id), "groupType"))) u.channels.add(id);
        u.channels.removeAll(drop);
        u.groupSubscription = true;
        return result(true, "Your channels have been updated.");
    }

    private JsonArray storiesByChannel(User u, JsonObject in, boolean withComments) {
        List<String> ids = strings(in.get("channels"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : stories.values()) {
            String c = str(s, "channel");
            if (ids.isEmpty() ? subscribed(u, c) : ids.contains(c)) found.add(s);
        }
        return storyList(u, found, withComments);
    }

    private JsonArray storyList(User u, Collection<JsonObject> list, boolean withComments) {
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong(s -> s.get("daysAgo").getAsLong()));
        JsonArray a = new JsonArray();
        for (JsonObject s : sorted) a.add(storyJson(s, u, withComments));
        return a;
    }

    /** A story (or staff offer/agency item) as the app's Story VO, with this user's likes and poll state. */
    private JsonObject storyJson(JsonObject s, User u, boolean withComments) {
        JsonObject o = new JsonObject();
        String id = str(s, "storyID");
        o.addProperty("storyID", id);
        for (String k : new String[]{"heading", "subtitle", "thumbnail", "logo"}) if (s.has(k)) o.add(k, s.get(k));
        o.addProperty("version", s.has("version") ? s.get("version").getAsInt() : 1);
        o.addProperty("isoCreatedOn", now() - s.get("daysAgo").getAsLong() * DAY);
        if (s.has("location")) o.add("location", obj("type", "Point", "coordinates", s.get("location")));
        JsonArray elements = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("body")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (c.has("pollId")) pollState(c, u);
            elements.add(c);
        }
        o.add("body", obj("contentElements", elements));
        if (stories.containsKey(id)) {
            o.addProperty("likesCount", likes.get(id).size());
            o.addProperty("isLiked", likes.get(id).contains(u.id));
            if (withComments) {
                List<Comment> cs = commentsOf(id);
                o.add("comments", commentsJson(cs.subList(0, Math.min(3, cs.size()))));
                o.addProperty("totalCommentsCount", cs.size());
            }
        }
        return o;
    }

    /** Rewrites a poll element for this user: the open poll until they voted, then the results. */
    private void pollState(JsonObject c, User u) {
        String pollId = str(c, "pollId");
        Map<String, String> v = votes.get(pollId);
        JsonArray answers = c.getAsJsonArray("answers");
        String question = str(c, "question");
        c.remove("votes");
        c.remove("answers");
        c.remove("question");
        if (!v.containsKey(u.id)) {
            c.add("poll", obj("question", question, "answers", answers));
            return;
        }
        JsonArray results = new JsonArray();
        for (JsonElement a : answers) results.add(feedback(a.getAsJsonObject(), v, u));
        c.add("feedback", obj("question", question, "pollFeedback", results));
    }

    private static JsonObject feedback(JsonObject answer, Map<String, String> v, User u) {
        String aid = str(answer, "answerId");
        int count = Collections.frequency(v.values(), aid);
        return obj("answerText", str(answer, "answerText"), "count", count,
                "percentage", v.isEmpty() ? 0 : Math.round(100f * count / v.size()), "isSelected", aid.equals(v.get(u.id)));
    }

    private JsonObject story(User u, String id) {
        JsonObject s = stories.get(id);
        if (s != null) return storyJson(s, u, true);
        JsonObject o = result(false, "There is no story with id " + id + ".");
        o.addProperty("code", 3030);
        return o;
    }

    private JsonObject knownStory(JsonObject in) {
        JsonObject s = stories.get(str(in, "story_id"));
        if (s == null) throw new Reply(404, "There is no story with id " + str(in, "story_id") + ".");
        return s;
    }

    private JsonArray nearby(User u, Map<String, String> q) {
        if (!q.containsKey("latitude") || !q.containsKey("longitude")) throw new Reply(400, "latitude and longitude are required.");
        double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
        double max = Double.parseDouble(q.getOrDefault("distance", "50"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : stories.values()) {
            if (!s.has("location")) continue;
            JsonArray l = s.getAsJsonArray("location");
            double d = km(lat, lng, l.get(0).getAsDouble(), l.get(1).getAsDouble());
            if (d > max) continue;
            JsonObject o = storyJson(s, u, false);
            o.addProperty("distance", Math.round(d * 1000) / 1000.0);
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray a = new JsonArray();
        found.forEach(a::add);
        return a;
    }

    /** Great-circle distance in kilometres (haversine). */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private JsonElement items(User u, Matcher m, String method, JsonObject in) {
        JsonObject type = data.getAsJsonObject("items").getAsJsonObject(m.group(1));
        String what = m.group(2), id = m.group(3);
        if (what.equals("items-categories") && id == null && method.equals("GET")) return type.get("categories");
        List<String> cats = strings(in.get("categories"));
        boolean byCategory = what.equals("items-by-category") && id == null && method.equals("POST");
        if (!byCategory && !(what.equals("items") && method.equals("GET"))) throw new Reply(404, "Not found");
        JsonArray a = new JsonArray();
        for (JsonElement e : type.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (id != null && id.equals(str(item, "storyID"))) return storyJson(item, u, false);
            if (id == null && (cats.isEmpty() || !Collections.disjoint(cats, strings(item.get("categories")))))
                a.add(storyJson(item, u, false));
        }
        if (id != null) throw new Reply(404, "There is no item with id " + id + ".");
        return a;
    }

    // ---------------------------------------------------------------- likes, polls, comments

    private JsonObject like(User u, JsonObject in) {
        String id = str(knownStory(in), "storyID");
        if (in.get("like").getAsBoolean()) likes.get(id).add(u.id); else likes.get(id).remove(u.id);
        JsonObject o = result(true, in.get("like").getAsBoolean() ? "You like this story." : "You no longer like this story.");
        o.addProperty("likesCount", likes.get(id).size());
        return o;
    }

    private JsonObject vote(User u, JsonObject in) {
        String pollId = str(in, "poll_id");
        JsonObject poll = polls.get(pollId);
        if (poll == null) throw new Reply(404, "There is no poll with id " + pollId + ".");
        Map<String, String> v = votes.get(pollId);
        if (v.containsKey(u.id)) throw new Reply(409, "You have already voted in this poll.");
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            if (!str(a.getAsJsonObject(), "answerId").equals(str(in, "answer_id"))) continue;
            v.put(u.id, str(in, "answer_id"));
            JsonObject f = feedback(a.getAsJsonObject(), v, u);
            f.addProperty("success", true);
            return f;
        }
        throw new Reply(400, "Please choose an answer.");
    }

    private List<Comment> commentsOf(String storyId) {
        List<Comment> cs = new ArrayList<>();
        for (Comment c : comments) if (c.storyId.equals(storyId)) cs.add(c);
        cs.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        return cs;
    }

    private JsonArray commentsJson(List<Comment> cs) {
        JsonArray a = new JsonArray();
        for (Comment c : cs) {
            User w = users.get(c.userId);
            a.add(obj("commentId", c.id, "commentedByEmail", w.email, "firstName", w.firstName, "surName", w.surName,
                    "text", c.text, "isoLastModified", c.time));
        }
        return a;
    }

    private JsonArray commentList(Map<String, String> q) {
        if (!stories.containsKey(q.get("story_id"))) throw new Reply(404, "There is no story with id " + q.get("story_id") + ".");
        List<Comment> cs = commentsOf(q.get("story_id"));
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 0;
        return commentsJson(limit > 0 ? cs.subList(0, Math.min(limit, cs.size())) : cs);
    }

    private JsonObject addComment(User u, JsonObject in) {
        String id = str(knownStory(in), "storyID");
        String text = str(in, "comment");
        if (text == null || text.trim().isEmpty()) return result(false, "Please write a comment first.");
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.storyId = id;
        c.userId = u.id;
        c.text = text;
        c.time = now();
        comments.add(c);
        return result(true, "Your comment has been posted.");
    }

    private Comment ownComment(User u, String id) {
        for (Comment c : comments) {
            if (!c.id.equals(id)) continue;
            if (!c.userId.equals(u.id)) throw new Reply(403, "You can only change your own comments.");
            return c;
        }
        throw new Reply(404, "There is no comment with id " + id + ".");
    }

    private JsonObject editComment(User u, JsonObject in) {
        Comment c = ownComment(u, str(in, "comment_id"));
        String text = str(in, "comment");
        if (text == null || text.trim().isEmpty()) return result(false, "Please write a comment first.");
        c.text = text;
        c.time = now();
        return result(true, "Your comment has been updated.");
    }

    private JsonObject deleteComment(User u, String id) {
        comments.remove(ownComment(u, id));
        return result(true, "Your comment has been deleted.");
    }

    // ---------------------------------------------------------------- awards

    private static boolean thisMonth(long t) {
        return YearMonth.from(Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC)).equals(YearMonth.now(ZoneOffset.UTC));
    }

    private int left(User u) {
        int given = 0;
        for (Award a : awards) if (a.from.equals(u.id) && thisMonth(a.time)) given += a.amount;
        return Math.max(0, data.get("monthlyAllowance").getAsInt() - given);
    }

    private JsonObject votingData(User u) {
        int total = 0, month = 0;
        for (Award a : awards) {
            if (!a.to.equals(u.id)) continue;
            total += a.amount;
            if (thisMonth(a.time)) month += a.amount;
        }
        return obj("total_available", String.valueOf(left(u)), "total_received", String.valueOf(total), "last_month_received", month);
    }

    private JsonObject search(User u, JsonObject in) {
        String q = str(in, "query") == null ? "" : str(in, "query").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (User w : users.values()) {
            String name = w.firstName + " " + w.surName;
            if (w == u || q.isEmpty() || !(name.toLowerCase(Locale.ROOT).contains(q) || w.company.toLowerCase(Locale.ROOT).contains(q))) continue;
            list.add(obj("id", w.id, "name", name, "company", w.company));
        }
        int left = left(u);
        JsonArray points = new JsonArray();
        for (JsonElement amount : data.getAsJsonArray("rewardAmounts"))
            points.add(obj("points", amount.getAsInt(), "available", amount.getAsInt() <= left));
        return obj("user_data", obj("total_available", left, "reward_points", points), "users_list", list);
    }

    private JsonObject award(User u, JsonObject in) {
        User to = users.get(str(in, "recipient_id"));
        if (to == null || to == u) throw new Reply(400, "Please choose a colleague to award.");
        int amount = in.has("amount") ? in.get("amount").getAsInt() : 0;
        if (!data.getAsJsonArray("rewardAmounts").contains(new JsonPrimitive(amount))) throw new Reply(400, "Please choose an amount to award.");
        if (amount > left(u)) throw new Reply(400, "You have only " + left(u) + " points left to give this month.");
        Award a = new Award();
        a.from = u.id;
        a.to = to.id;
        a.amount = amount;
        a.reason = str(in, "reason");
        a.time = now();
        awards.add(a);
        return obj("firstName", to.firstName, "points", amount);
    }

    private JsonObject myAwards(User u) {
        JsonArray votes = new JsonArray();
        List<Award> mine = new ArrayList<>();
        for (Award a : awards) if (a.to.equals(u.id)) mine.add(a);
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        for (Award a : mine) {
            User from = users.get(a.from);
            votes.add(obj("companyName", from.company, "firstName", from.firstName, "lastName", from.surName,
                    "reason", a.reason, "points", a.amount, "date", String.valueOf(a.time)));
        }
        return obj("votes", votes);
    }

    private JsonObject newAward(User u) {
        for (Award a : awards) {
            if (!a.to.equals(u.id) || a.announced) continue;
            a.announced = true;
            return obj("firstName", users.get(a.from).firstName, "points", a.amount);
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- helpers

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static void log(String s) { System.out.println("[stub-server] " + s); }

    private static JsonObject result(boolean success, String message) {
        return obj("success", success, "message", message);
    }

    /** A JSON object from key, value pairs (null values are left out). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonElement e) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
        return l;
    }

    /** Makes the server's own paths (/images/..., /media/...) absolute URLs on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), absolute(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(images|media)/.*"))
            return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** A 96x64 PNG of one colour chosen from the path, so different images look different. */
    private static byte[] png(int seed) throws IOException {
        int[] palette = {0x3F7FBF, 0xBF5F3F, 0x4F9F5F, 0x8F5FAF, 0xCF9F2F, 0x2F9FAF, 0xAF3F6F, 0x6F6F6F};
        int rgb = palette[Math.floorMod(seed, palette.length)], w = 96, h = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }
}
