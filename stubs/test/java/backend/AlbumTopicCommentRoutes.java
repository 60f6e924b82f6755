/*
 * Part of the backend stand-in: the routes of the picture album (its pictures, the news
 * recommended after it), the topic pages (their json by topic key) and the comments (pages by
 * news url and start key, sending, likes, kept in memory per stand-in).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AlbumTopicCommentRoutes implements BackendStub.RouteSet {

    @Override
    public void register(BackendStub stub) {
        stub.on("/app_pic/picdetail", AlbumTopicCommentRoutes::album);
        stub.on("/app_pic/recommend", AlbumTopicCommentRoutes::recommend);
        stub.on("/comment/api/v4/comment", AlbumTopicCommentRoutes::comments);
        stub.on("/comment/api/v5.1/comment/to", AlbumTopicCommentRoutes::send);
        stub.on("/comment/api/v5/comment/reply", AlbumTopicCommentRoutes::reply);
        stub.on("/comment/api/v5/ding/to", AlbumTopicCommentRoutes::ding);
        for (Map.Entry<String, JsonElement> topic : stub.data().getAsJsonObject("topics").entrySet()) {
            stub.on("/mtheme_json/" + topic.getKey() + ".json", (req, s) -> topic(s, topic.getValue().getAsJsonObject()));
        }
    }

    /** The id of a news address: "…/a/n1008.html" gives "n1008". */
    static String idOf(String url) {
        if (url == null) {
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
    }

    static JsonObject news(BackendStub s, String id) {
        for (JsonElement e : s.data().getAsJsonArray("news")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject album(BackendStub.Request req, BackendStub s) {
        JsonObject answer = new JsonObject();
        JsonObject albums = s.data().getAsJsonObject("albums");
        String id = idOf(req.param("url"));
        answer.add("data", albums.has(id) ? albums.get(id) : new JsonArray());
        return answer;
    }

    /** News of the album's channel, the album itself left out, at most num. */
    static JsonObject recommend(BackendStub.Request req, BackendStub s) {
        String id = idOf(req.param("url"));
        int num = req.intParam("num", 6);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            if (data.size() < num && !id.equals(item.get("id").getAsString())
                    && item.get("type").getAsString().equals(req.param("type"))) {
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    static JsonObject topic(BackendStub s, JsonObject topic) {
        JsonObject answer = new JsonObject();
        answer.add("topic", topic.get("topic"));
        answer.add("img", topic.get("img"));
        JsonArray list = new JsonArray();
        for (JsonElement e : topic.getAsJsonArray("list")) {
            JsonObject section = new JsonObject();
            section.add("name", e.getAsJsonObject().get("name"));
            JsonArray data = new JsonArray();
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("ids")) {
                JsonObject item = news(s, id.getAsString());
                if (item != null) {
                    data.add(item);
                }
            }
            section.add("data", data);
            list.add(section);
        }
        answer.add("list", list);
        return answer;
    }

    /** The comments of one news address, newest first. */
    static List<JsonObject> commentsOf(BackendStub s, String url) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray all = s.data().getAsJsonArray("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (idOf(c.get("url").getAsString()).equals(idOf(url))) {
                list.add(c);
            }
        }
        return list;
    }

    /** A page from the start key (an offset, "0" first) of num comments; endkey starts the next. */
    static JsonObject comments(BackendStub.Request req, BackendStub s) {
        List<JsonObject> list = commentsOf(s, req.param("url"));
        int start = req.intParam("startkey", 0);
        int num = req.intParam("num", 20);
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && i < start + num; i++) {
            data.add(list.get(i));
        }
        JsonObject news = news(s, idOf(req.param("url")));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("hotsdata", new JsonArray());
        answer.addProperty("totalrev", list.size());
        answer.addProperty("isban", news != null && news.has("isban") ? news.get("isban").getAsInt() : 0);
        answer.addProperty("endkey", String.valueOf(start + data.size()));
        return answer;
    }

    static JsonObject newComment(BackendStub.Request req, int number) {
        String accid = req.param("accid");
        JsonObject comment = new JsonObject();
        comment.addProperty("url", req.param("url"));
        comment.addProperty("rowkey", "new" + number);
        comment.addProperty("userid", accid);
        comment.addProperty("username", "用户" + accid);
        comment.addProperty("content", req.param("content"));
        comment.addProperty("cts", System.currentTimeMillis());
        comment.addProperty("ding", 0);
        comment.addProperty("rev", 0);
        return comment;
    }

    static boolean signedIn(BackendStub.Request req) {
        return req.param("accid") != null && !req.param("accid").isEmpty() && req.param("content") != null;
    }

    static JsonObject refused() {
        JsonObject refused = new JsonObject();
        refused.addProperty("code", -1);
        return refused;
    }

    /** Keeps the comment of the signed-in user (accid) and answers it with the new total. */
    static JsonObject send(BackendStub.Request req, BackendStub s) {
        if (!signedIn(req)) {
            return refused();
        }
        JsonArray all = s.data().getAsJsonArray("comments");
        JsonObject comment = newComment(req, all.size() + 1);
        all.add(comment);
        JsonObject answer = new JsonObject();
        answer.add("comment", comment);
        answer.addProperty("totalrev", commentsOf(s, req.param("url")).size());
        return answer;
    }

    /** Raises by one the like count of the comment or reply of that rowkey and answers it. */
    static JsonObject ding(BackendStub.Request req, BackendStub s) {
        for (JsonElement e : s.data().getAsJsonArray("comments")) {
            JsonArray same = new JsonArray();
            same.add(e);
            if (e.getAsJsonObject().has("reviews")) {
                same.addAll(e.getAsJsonObject().getAsJsonArray("reviews"));
            }
            for (JsonElement c : same) {
                JsonObject comment = c.getAsJsonObject();
                if (comment.get("rowkey").getAsString().equals(req.param("rowkey"))) {
                    comment.addProperty("ding", comment.get("ding").getAsInt() + 1);
                    JsonObject answer = new JsonObject();
                    answer.add("ding", comment.get("ding"));
                    return answer;
                }
            }
        }
        return refused();
    }

    /** Keeps a reply under the comment of that rowkey (its reviews, rev raised) and answers it. */
    static JsonObject reply(BackendStub.Request req, BackendStub s) {
        for (JsonElement e : s.data().getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (signedIn(req) && comment.get("rowkey").getAsString().equals(req.param("rowkey"))) {
                if (!comment.has("reviews")) {
                    comment.add("reviews", new JsonArray());
                }
                JsonObject reply = newComment(req, comment.getAsJsonArray("reviews").size() + 1);
                reply.addProperty("rowkey", req.param("rowkey") + "-" + reply.get("rowkey").getAsString());
                comment.getAsJsonArray("reviews").add(reply);
                comment.addProperty("rev", comment.getAsJsonArray("reviews").size());
                JsonObject answer = new JsonObject();
                answer.add("comment", reply);
                return answer;
            }
        }
        return refused();
    }
}
