/*
 * Part of the backend stand-in: the news search of the search screen (param keywords), whose
 * results carry title and imgstr as the search rows read them. Other requests to the same
 * address are feed pages (NewsRoutes.page).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SearchRoutes implements BackendStub.RouteSet {

    @Override
    public void register(BackendStub stub) {
        stub.on("/search_all/appsearch", SearchRoutes::search);
    }

    static JsonObject search(BackendStub.Request req, BackendStub s) {
        JsonObject page = NewsRoutes.page(req, s);
        if (req.param("keywords") == null) {
            return page;
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("data")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject result = new JsonObject();
            for (String name : new String[]{"url", "type", "source", "date", "ts", "istuji", "issptopic",
                    "picnums", "video_link", "videoalltime", "hiddendate"}) {
                if (item.has(name)) {
                    result.add(name, item.get(name));
                }
            }
            result.add("title", item.get("topic"));
            result.add("isvideo", item.get("videonews"));
            JsonArray images = item.has("miniimg") ? item.getAsJsonArray("miniimg") : new JsonArray();
            result.add("imgstr", images.size() > 0 || !item.has("lbimg") ? images : item.get("lbimg"));
            results.add(result);
        }
        page.add("data", results);
        return page;
    }
}
