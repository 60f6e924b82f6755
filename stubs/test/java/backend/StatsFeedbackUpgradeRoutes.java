/*
 * Part of the backend stand-in: stats batches and log lines, the feedback desk (questions kept
 * per device, each answered with a reply made from the question; more replies can be added
 * through /newsoperate/reply), the task reports, the invite earnings, the version service and the
 * APK download.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StatsFeedbackUpgradeRoutes implements BackendStub.RouteSet {

    static final int REWARD_PAGE = 10;

    @Override
    public void register(BackendStub stub) {
        final Desk desk = new Desk();
        stub.on("/applog/uplog", (req, s) -> batch(req));
        stub.on("/applog/online", (req, s) -> status(req.param("param") != null ? "0" : "1"));
        stub.on("/newsoperate/subquestion", (req, s) -> desk.question(req));
        stub.on("/newsoperate/getanswer", (req, s) -> desk.history(req));
        stub.on("/newsoperate/getanswernew", (req, s) -> desk.fresh(req));
        stub.on("/newsoperate/reply", (req, s) -> desk.reply(req));
        for (String task : new String[]{"/taskfinish/first_feedback", "/taskfinish/read_news"}) {
            stub.on(task, (req, s) -> {
                JsonObject answer = new JsonObject();
                answer.addProperty("err_code", req.param("accid") != null ? "0" : "-1");
                answer.addProperty("count", s.received(task).size());
                return answer;
            });
        }
        stub.on("/invite/divide_rewards", StatsFeedbackUpgradeRoutes::rewards);
        stub.on("/software/update", StatsFeedbackUpgradeRoutes::version);
        stub.on("/apk/app.apk", (req, s) -> apk());
    }

    static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    /** A gzip batch (unpacked by the stub): counted per kind; status "0" once it parses. */
    static JsonObject batch(BackendStub.Request req) {
        JsonObject batch;
        try {
            batch = new JsonParser().parse(req.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return status("1");
        }
        if (!batch.has("batchno")) {
            return status("1");
        }
        JsonObject answer = status("0");
        answer.addProperty("batchno", batch.get("batchno").getAsString());
        int total = 0;
        for (String kind : new String[]{"click", "online", "detailop"}) {
            int n = batch.has(kind) ? batch.getAsJsonArray(kind).size() : 0;
            answer.addProperty(kind, n);
            total += n;
        }
        answer.addProperty("count", total);
        return answer;
    }

    /** Feedback messages per device (ptag), with a cursor (col) counting up. */
    static final class Desk {
        private final Map<String, List<JsonObject>> messages = new HashMap<>();
        private final Map<JsonObject, Boolean> delivered = new HashMap<>();
        private int nextCol = 1;

        synchronized JsonObject question(BackendStub.Request req) {
            String device = req.param("ptag");
            if (device == null || (req.param("question") == null && req.param("img") == null)) {
                JsonObject fail = new JsonObject();
                fail.addProperty("stat", "0");
                return fail;
            }
            JsonObject q = add(device, "0", req.param("question"), req.param("img"));
            String text = req.param("question") != null
                    ? "您好，已收到您的反馈：「" + req.param("question") + "」，我们会尽快处理。"
                    : "您好，已收到您的图片，我们会尽快查看。";
            add(device, "1", text, null);
            JsonObject answer = new JsonObject();
            answer.addProperty("stat", "1");
            answer.addProperty("col", q.get("col").getAsString());
            return answer;
        }

        synchronized JsonObject reply(BackendStub.Request req) {
            add(req.param("ptag"), "1", req.param("content"), null);
            return status("0");
        }

        /** Up to count messages older than col ("" = the newest), oldest first. */
        synchronized JsonObject history(BackendStub.Request req) {
            List<JsonObject> all = list(req.param("ptag"));
            String col = req.param("col");
            int before = col == null || col.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(col);
            int count = req.intParam("count", 10);
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject m : all) {
                if (m.get("col").getAsInt() < before) {
                    older.add(m);
                }
            }
            List<JsonObject> page = older.subList(Math.max(0, older.size() - count), older.size());
            for (JsonObject m : page) {
                delivered.put(m, true);
            }
            return answer(page);
        }

        /** The desk's replies not yet handed to this device, newer than col. */
        synchronized JsonObject fresh(BackendStub.Request req) {
            String col = req.param("col");
            int after = col == null || col.isEmpty() ? 0 : Integer.parseInt(col);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject m : list(req.param("ptag"))) {
                if ("1".equals(m.get("type").getAsString()) && m.get("col").getAsInt() > after
                        && !delivered.containsKey(m)) {
                    delivered.put(m, true);
                    page.add(m);
                }
            }
            return answer(page);
        }

        private JsonObject add(String device, String type, String content, String img) {
            JsonObject m = new JsonObject();
            m.addProperty("col", String.valueOf(nextCol++));
            m.addProperty("type", type);
            m.addProperty("content", content);
            m.addProperty("img", img);
            m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            list(device).add(m);
            return m;
        }

        private List<JsonObject> list(String device) {
            return messages.computeIfAbsent(String.valueOf(device), k -> new ArrayList<>());
        }

        private static JsonObject answer(List<JsonObject> page) {
            JsonArray data = new JsonArray();
            for (JsonObject m : page) {
                data.add(m);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("stat", "1");
            answer.add("data", data);
            return answer;
        }
    }

    /** The earnings of the account asked for, REWARD_PAGE a page (page counts from 0). */
    static JsonObject rewards(BackendStub.Request req, BackendStub s) {
        String accid = req.param("accid");
        int page = req.intParam("page", 0);
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray("divideRewards")) {
            if (e.getAsJsonObject().get("accid").getAsString().equals(accid)) {
                mine.add(e);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = page * REWARD_PAGE; i < Math.min(mine.size(), (page + 1) * REWARD_PAGE); i++) {
            data.add(mine.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", accid != null && !accid.isEmpty());
        answer.add("data", data);
        return answer;
    }

    /** Offers the data's version when the version asked with differs from it. */
    static JsonObject version(BackendStub.Request req, BackendStub s) {
        JsonObject app = s.data().getAsJsonObject("appVersion");
        String latest = app.get("versionName").getAsString();
        JsonObject answer = new JsonObject();
        if (latest.equals(req.param("version"))) {
            answer.addProperty("code", 1000);
            return answer;
        }
        answer.addProperty("code", app.get("upgradeCode").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("versionName", latest);
        data.addProperty("title", app.get("title").getAsString());
        data.addProperty("description", app.get("description").getAsString());
        data.addProperty("downloadUrl", app.get("apk").getAsString());
        answer.add("data", data);
        return answer;
    }

    /** The app's own package as built here (the resource APK named by the test set-up). */
    static byte[] apk() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StatsFeedbackUpgradeRoutes.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
    }
}
