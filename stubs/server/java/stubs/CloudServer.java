// Stand-in for the school's cloud and the AI providers: one small HTTP server on 127.0.0.1 that
// answers every address the app fetches from, with the request and reply shapes the app reads:
// the rbapp and admin PHP endpoints, the Meghavani resolve API, the log upload, the app's newest
// version and the APK downloads, the live-call audio stream, Gemini generateContent and Groq chat
// completions. It answers from the files in stubs/data (read on each request) and keeps what it is
// sent (one-time confirmations, uploaded logs, AI calls per key) in memory. The AI replies are
// composed from the prompt; there is no model. Start: new CloudServer().start(0), or
// `java stubs.CloudServer [port [dataDir]]`, which prints the base URL.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request through handle, which logs it in requests, merges query and form-body
 * parameters and passes them to route; route tries fixed paths and regex patterns in order and
 * calls one reply method, and any exception becomes a 500 carrying the exception text. Replies are
 * built from the data folder's files, read again on each request, so edits there show at once.
 * Confirmations, logs, the request list and per-key AI counts stay in fields until the object is
 * dropped. file and safe turn a name with a slash or leading dot into null, which sendFile answers
 * with 404.
 */
public class CloudServer {

    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*");

    private final File data;
    private HttpServer server;
    private ExecutorService executor;
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> aiCalls = new ConcurrentHashMap<>();

    public CloudServer() {
        this(new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public CloudServer(File dataDir) {
        data = dataDir;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public synchronized CloudServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-cloud");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The app's rbapp base (BoardSerialHelper.appBaseUrl, legacyAppBaseUrl). */
    public String rbappUrl() { return getBaseUrl() + "rbapp/"; }
    /** BoardSerialHelper.geminiUrl: the key is appended. */
    public String geminiUrl() { return getBaseUrl() + "v1beta/models/gemini-3.5-flash-lite:generateContent?key="; }
    /** BoardSerialHelper.groqUrl. */
    public String groqUrl() { return getBaseUrl() + "openai/v1/chat/completions"; }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** Bodies received by save_log.php, oldest first. */
    public List<String> receivedLogs() { return new ArrayList<>(logs); }
    /** "METHOD path?query" of every request, oldest first. */
    public List<String> requests() { return new ArrayList<>(requests); }
    /** One-time files confirmed through markdownloaded.php, as "code/file". */
    public Set<String> confirmedOneTime() { return Set.copyOf(confirmed); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw form: a path that starts with "//" (legacyBaseUrl + "/admin/...") would read
            // as an authority in the parsed URI.
            String raw = ex.getRequestURI().toString();
            int mark = raw.indexOf('?');
            String path = (mark < 0 ? raw : raw.substring(0, mark)).replaceAll("/{2,}", "/");
            String query = mark < 0 ? null : raw.substring(mark + 1);
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = params(query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            route(ex, path, q, body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        Matcher m;
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.equals("/rbapp/login.php")) login(ex, q);
        else if (path.equals("/rbapp/fetchschedules.php")) fetchSchedules(ex, q);
        else if (path.equals("/rbapp/mp3merge.php")) mp3merge(ex, q);
        else if (path.equals("/rbapp/getnoticeboard.php")) notices(ex, q);
        else if (path.equals("/rbapp/getstudentbirthdays.php")) students(ex, q);
        else if (path.equals("/rbapp/version.php")) version(ex);
        else if (path.equals("/admin/aiwisdom/getcontents.php")) {
            sendJson(ex, 200, institution(q.get("instcode")) == null ? "[]" : read("wisdom.json"));
        } else if ((m = match("/admin/logos/(.+)\\.png", path)) != null) {
            sendFile(ex, file("logos", m.group(1) + ".png"), "image/png");
        } else if (path.equals("/admin/onetime/getnextdownload.php")) nextOneTime(ex, q);
        else if (path.equals("/admin/onetime/markdownloaded.php")) markDownloaded(ex, q);
        else if ((m = match("/admin/onetime/([^/]+)/([^/]+)", path)) != null) {
            File dir = file("onetime", m.group(1));
            sendFile(ex, dir == null ? null : safe(dir, m.group(2)), "audio/mpeg");
        } else if (path.equals("/meghavani/api/resolve.php") && post) resolve(ex, body);
        else if (path.equals("/save_log.php") && post) saveLog(ex, body);
        else if ((m = match(".*/downloads/([^/]+)", path)) != null) {
            sendFile(ex, file("downloads", m.group(1)), "application/vnd.android.package-archive");
        } else if ((m = match("/stream/([^/]+)", path)) != null) stream(ex, m.group(1));
        else if ((m = match("/v1beta/models/([^/:]+):generateContent", path)) != null && post) {
            gemini(ex, m.group(1), q.get("key"), body);
        } else if (path.equals("/openai/v1/chat/completions") && post) groq(ex, ex.getRequestHeaders().getFirst("Authorization"), body);
        else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- the school's cloud ----

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject inst = institution(q.get("instcode"));
        JsonObject reply = new JsonObject();
        if (inst == null || !inst.get("password").getAsString().equals(q.get("pw"))) {
            reply.addProperty("success", 0);
            reply.addProperty("message", "Invalid institution code or password");
        } else {
            reply.addProperty("success", 1);
            for (String key : new String[]{"instname", "instaddress", "inst_apikey", "inst_applifierid", "meghavani_broadcast"}) {
                reply.add(key, inst.get(key));
            }
            for (String key : new String[]{"gemini_api_url", "openai_url", "anthropic_url", "groq_url"}) {
                JsonArray urls = new JsonArray();
                for (JsonElement url : inst.getAsJsonArray(key)) urls.add(url.getAsString().replace("{base}", getBaseUrl()));
                reply.add(key, urls);
            }
        }
        sendJson(ex, 200, reply.toString());
    }

    private void fetchSchedules(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("instcode");
        JsonObject reply = new JsonObject();
        JsonElement rows = institution(code) == null ? null : JsonParser.parseString(read("schedules.json")).getAsJsonObject().get(code);
        reply.addProperty("success", rows == null ? 0 : 1);
        if (rows != null) reply.add("schedules", rows);
        sendJson(ex, 200, reply.toString());
    }

    /** Joins the stored clips of the ids asked for, in order; ids with no clip are left out. */
    private void mp3merge(HttpExchange ex, Map<String, String> q) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String id : String.valueOf(q.get("ids")).split(",")) {
            File clip = file("clips", id.trim() + ".mp3");
            if (clip != null && clip.isFile()) out.write(Files.readAllBytes(clip.toPath()));
        }
        if (out.size() == 0) send(ex, 404, "text/plain", "No such clip".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "audio/mpeg", out.toByteArray());
    }

    private void notices(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("instcode");
        JsonElement stored = institution(code) == null ? null : JsonParser.parseString(read("notices.json")).getAsJsonObject().get(code);
        JsonArray msgs = new JsonArray();
        if (stored != null) {
            for (JsonElement text : stored.getAsJsonArray()) {
                JsonObject msg = new JsonObject();
                msg.add("messages", text);
                msgs.add(msg);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", stored == null ? 0 : 1);
        reply.add("msgs", msgs);
        sendJson(ex, 200, reply.toString());
    }

    /** students.csv's header and the rows whose first column is the institution code. */
    private void students(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] lines = read("students.csv").split("\r?\n");
        StringBuilder csv = new StringBuilder(lines[0]).append('\n');
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].split(",", 2)[0].equals(q.get("instcode"))) csv.append(lines[i]).append('\n');
        }
        send(ex, 200, "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void version(HttpExchange ex) throws IOException {
        JsonObject reply = JsonParser.parseString(read("version.json")).getAsJsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("apk_url", getBaseUrl() + "downloads/" + reply.remove("file").getAsString());
        sendJson(ex, 200, reply.toString());
    }

    /** The first file (by name) of the institution's one-time folder that is not yet confirmed. */
    private void nextOneTime(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("inst_Id");
        File dir = institution(code) == null ? null : file("onetime", code);
        String[] names = dir == null ? null : dir.list();
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 0);
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (confirmed.contains(code + "/" + name)) continue;
                reply.addProperty("success", 1);
                reply.addProperty("filetodownload", code + "/" + name);
                reply.addProperty("destfname", name);
                reply.addProperty("fsize", new File(dir, name).length());
                break;
            }
        }
        sendJson(ex, 200, reply.toString());
    }

    /** thefile is the file name with a leading "_". */
    private void markDownloaded(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("inst_Id");
        String name = String.valueOf(q.get("thefile")).replaceFirst("^_", "");
        File dir = institution(code) == null ? null : file("onetime", code);
        File f = dir == null ? null : safe(dir, name);
        boolean ok = f != null && f.isFile();
        if (ok) confirmed.add(code + "/" + name);
        sendJson(ex, 200, "{\"success\":" + (ok ? 1 : 0) + "}");
    }

    /** {"usernames":[...]} gives {"users":[{id, username, name}]} of the known ones. */
    private void resolve(HttpExchange ex, byte[] body) throws IOException {
        JsonArray asked = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("usernames");
        JsonArray users = new JsonArray();
        for (JsonElement announcer : JsonParser.parseString(read("announcers.json")).getAsJsonArray()) {
            JsonObject a = announcer.getAsJsonObject();
            for (JsonElement name : asked) {
                if (a.get("username").getAsString().equalsIgnoreCase(name.getAsString())) {
                    JsonObject user = new JsonObject();
                    user.add("id", a.get("id"));
                    user.add("username", a.get("username"));
                    user.add("name", a.get("name"));
                    users.add(user);
                    break;
                }
            }
        }
        sendJson(ex, 200, "{\"users\":" + users + "}");
    }

    private void saveLog(HttpExchange ex, byte[] body) throws IOException {
        String log = new String(body, StandardCharsets.UTF_8);
        if (log.isEmpty()) {
            sendJson(ex, 400, "{\"success\":0,\"message\":\"Empty log\"}");
            return;
        }
        logs.add(log);
        sendJson(ex, 200, "{\"success\":1}");
    }

    /** The live call of announcer id: that announcer's stored clip. */
    private void stream(HttpExchange ex, String id) throws IOException {
        for (JsonElement announcer : JsonParser.parseString(read("announcers.json")).getAsJsonArray()) {
            JsonObject a = announcer.getAsJsonObject();
            if (a.get("id").getAsString().equals(id)) {
                sendFile(ex, file("clips", a.get("clip").getAsString() + ".mp3"), "audio/mpeg");
                return;
            }
        }
        send(ex, 404, "text/plain", "No such announcer".getBytes(StandardCharsets.UTF_8));
    }

    // ---- the AI providers ----

    /** 0 = accepted (and counted), 1 = unknown key, 2 = the key's quota is used up. */
    private int useKey(String key) throws IOException {
        for (JsonElement stored : JsonParser.parseString(read("aikeys.json")).getAsJsonArray()) {
            JsonObject k = stored.getAsJsonObject();
            if (k.get("key").getAsString().equals(key)) {
                if (aiCalls.getOrDefault(key, 0) >= k.get("quota").getAsInt()) return 2;
                aiCalls.merge(key, 1, Integer::sum);
                return 0;
            }
        }
        return 1;
    }

    /**
     * No model runs here, unlike Gemini or Groq: the reply only restates the prompt's word count
     * and its first twelve words, adding " ..." past twelve. A 20-word prompt gives "Reply to a
     * prompt of 20 words: " plus words 1 to 12 and " ...". An empty or blank prompt splits into
     * one empty word, so it counts as 1.
     */
    private static String compose(String prompt) {
        String[] words = prompt.trim().split("\\s+");
        String head = String.join(" ", Arrays.copyOf(words, Math.min(words.length, 12)));
        return "Reply to a prompt of " + words.length + " words: " + head + (words.length > 12 ? " ..." : "");
    }

    /**
     * The model name from the path is not checked and is echoed back as modelVersion, whereas the
     * real API answers an unknown model with 404; every text part of every content is joined, one
     * per line, as the prompt.
     */
    private void gemini(HttpExchange ex, String model, String key, byte[] body) throws IOException {
        int state = useKey(key);
        if (state != 0) {
            sendJson(ex, state == 1 ? 400 : 429, state == 1
                    ? "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\",\"status\":\"INVALID_ARGUMENT\","
                    + "\"details\":[{\"@type\":\"type.googleapis.com/google.rpc.ErrorInfo\",\"reason\":\"API_KEY_INVALID\",\"domain\":\"googleapis.com\"}]}}"
                    : "{\"error\":{\"code\":429,\"message\":\"You exceeded your current quota, please check your plan and billing details.\",\"status\":\"RESOURCE_EXHAUSTED\"}}");
            return;
        }
        StringBuilder prompt = new StringBuilder();
        for (JsonElement content : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("contents")) {
            for (JsonElement part : content.getAsJsonObject().getAsJsonArray("parts")) {
                prompt.append(part.getAsJsonObject().get("text").getAsString()).append('\n');
            }
        }
        JsonObject part = new JsonObject();
        part.addProperty("text", compose(prompt.toString()));
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject content = new JsonObject();
        content.add("parts", parts);
        content.addProperty("role", "model");
        JsonObject candidate = new JsonObject();
        candidate.add("content", content);
        candidate.addProperty("finishReason", "STOP");
        candidate.addProperty("index", 0);
        JsonArray candidates = new JsonArray();
        candidates.add(candidate);
        JsonObject reply = new JsonObject();
        reply.add("candidates", candidates);
        reply.addProperty("modelVersion", model);
        sendJson(ex, 200, reply.toString());
    }

    private void groq(HttpExchange ex, String authorization, byte[] body) throws IOException {
        int state = useKey(authorization == null ? null : authorization.replaceFirst("^Bearer ", ""));
        if (state != 0) {
            sendJson(ex, state == 1 ? 401 : 429, state == 1
                    ? "{\"error\":{\"message\":\"Invalid API Key\",\"type\":\"invalid_request_error\",\"code\":\"invalid_api_key\"}}"
                    : "{\"error\":{\"message\":\"Rate limit reached. Please try again later.\",\"type\":\"tokens\",\"code\":\"rate_limit_exceeded\"}}");
            return;
        }
        // Only the last message whose role is "user" becomes the prompt; system and earlier turns
        // are ignored, while Groq's model reads the whole conversation. The model field is copied
        // back unchecked, where Groq rejects a model it does not serve.
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String prompt = "";
        for (JsonElement message : request.getAsJsonArray("messages")) {
            JsonObject msg = message.getAsJsonObject();
            if ("user".equals(msg.get("role").getAsString())) prompt = msg.get("content").getAsString();
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", compose(prompt));
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "chatcmpl-stub-" + requests.size());
        reply.addProperty("object", "chat.completion");
        reply.addProperty("created", System.currentTimeMillis() / 1000);
        reply.add("model", request.get("model"));
        reply.add("choices", choices);
        sendJson(ex, 200, reply.toString());
    }

    // ---- data and replies ----

    private JsonObject institution(String code) throws IOException {
        for (JsonElement inst : JsonParser.parseString(read("institutions.json")).getAsJsonArray()) {
            if (inst.getAsJsonObject().get("code").getAsString().equals(code)) return inst.getAsJsonObject();
        }
        return null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** dir/name under the data folder, or null when name is not a plain file name. */
    private File file(String dir, String name) {
        return safe(new File(data, dir), name);
    }

    private static File safe(File dir, String name) {
        return name != null && SAFE_NAME.matcher(name).matches() ? new File(dir, name) : null;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f == null || !f.isFile()) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        File dataDir = new File(args.length > 1 ? args[1] : System.getProperty("stubs.data", "stubs/data"));
        CloudServer server = new CloudServer(dataDir).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }
}
