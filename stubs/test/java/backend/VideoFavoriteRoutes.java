/*
 * Part of the backend stand-in: the video channel (pages by key and direction, related videos,
 * play logs), the detail read log and a signed-in user's favourites (kept per account in memory).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoFavoriteRoutes implements BackendStub.RouteSet {

    /** accid -> its favourites (column, newsurl, ch). */
    private final Map<String, List<JsonObject>> favorites = new HashMap<>();
    private int nextColumn = 1;

    @Override
    public void register(BackendStub stub) {
        stub.on("/app_video/getvideos", VideoFavoriteRoutes::videoPage);
        stub.on("/app_video/morevideos", VideoFavoriteRoutes::related);
        stub.on("/getwapdata/videoact", (req, s) -> NewsRoutes.status(s.received("/getwapdata/videoact").size()));
        stub.on("/getwapdata/data", (req, s) -> NewsRoutes.status(s.received("/getwapdata/data").size()));
        stub.on("/collection/putnews", this::put);
        stub.on("/collection/delete", this::delete);
    }

    private static List<JsonObject> channel(BackendStub s, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data().getAsJsonArray("videos")) {
            JsonObject item = e.getAsJsonObject();
            if (type == null || type.isEmpty() || type.equals(item.get("type").getAsString())) {
                list.add(item);
            }
        }
        return list;
    }

    private static int indexOf(List<JsonObject> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A page of a video channel (param type), at most pagesize items. A negative pgnum asks for
     * the items newer than newkey (they stand before it); otherwise the items after startkey, or
     * from the top without one. newkey/endkey: the first/last id the client now holds.
     */
    static JsonObject videoPage(BackendStub.Request req, BackendStub s) {
        List<JsonObject> list = channel(s, req.param("type"));
        int size = req.intParam("pagesize", 20);
        String startKey = req.param("startkey");
        String newKey = req.param("newkey");
        boolean newer = req.intParam("pgnum", 1) < 0;
        int from;
        int to;
        if (newer) {
            to = Math.max(indexOf(list, newKey), 0);
            from = Math.max(to - size, 0);
        } else {
            from = startKey == null || startKey.isEmpty() ? 0 : indexOf(list, startKey) + 1;
            to = Math.min(from + size, list.size());
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        String first = page.size() > 0 ? page.get(0).getAsJsonObject().get("id").getAsString() : newKey;
        String last = page.size() > 0 ? page.get(page.size() - 1).getAsJsonObject().get("id").getAsString() : startKey;
        answer.addProperty("newkey", newer || startKey == null || startKey.isEmpty() ? first : newKey);
        answer.addProperty("endkey", newer ? startKey : last);
        return answer;
    }

    /** Up to 6 other videos of the same type as the video at param url. */
    static JsonObject related(BackendStub.Request req, BackendStub s) {
        String url = req.param("url");
        JsonArray data = new JsonArray();
        for (JsonObject item : channel(s, req.param("type"))) {
            if (data.size() < 6 && !item.get("url").getAsString().equals(url)) {
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private synchronized JsonObject put(BackendStub.Request req, BackendStub s) {
        JsonObject answer = new JsonObject();
        String accid = req.param("accid");
        String url = req.param("newsurl");
        if (accid == null || accid.isEmpty() || url == null || url.isEmpty()) {
            answer.addProperty("stat", 0);
            return answer;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("column", "c" + nextColumn++);
        entry.addProperty("newsurl", url);
        entry.addProperty("ch", req.param("ch"));
        favorites.computeIfAbsent(accid, k -> new ArrayList<>()).add(entry);
        answer.addProperty("stat", 1);
        answer.addProperty("column", entry.get("column").getAsString());
        return answer;
    }

    /** Removes the account's favourites whose columns are listed ("c1|c2"); stat 1 if all were there. */
    private synchronized JsonObject delete(BackendStub.Request req, BackendStub s) {
        List<JsonObject> list = favorites.getOrDefault(req.param("accid"), new ArrayList<>());
        String columns = req.param("column");
        boolean all = columns != null && !columns.isEmpty();
        if (all) {
            for (String column : columns.split("\\|")) {
                all &= list.removeIf(entry -> entry.get("column").getAsString().equals(column));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stat", all ? 1 : 0);
        answer.addProperty("count", list.size());
        return answer;
    }
}
