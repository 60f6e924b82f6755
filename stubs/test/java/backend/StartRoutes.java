/*
 * Part of the backend stand-in: the start's config (ad switches), the screen-ad rule and settings,
 * the screen-ad page, and the whole item behind a linked news address.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class StartRoutes implements BackendStub.RouteSet {

    @Override
    public void register(BackendStub stub) {
        stub.on("/global/config", (req, s) -> s.data().getAsJsonObject("adConfig"));
        stub.on("/secondttgg/android", (req, s) -> s.data().getAsJsonObject("screenAdRule"));
        stub.on("/startttgg/android", (req, s) -> s.data().getAsJsonObject("screenAd"));
        stub.on("/screenad/page", (req, s) -> "<html><body><a href=\"" + s.url()
                + "/ad/landing1.html\">" + s.data().getAsJsonObject("screenAd").get("title").getAsString()
                + "</a></body></html>");
        stub.on("/pjson/top", StartRoutes::topNews);
        stub.on("/android/updateinfov2.dat", (req, s) -> {
            JsonObject info = s.data().getAsJsonObject("appVersion").deepCopy();
            info.addProperty("latest", info.get("versionName").getAsString().equals(req.param("appver")));
            return info;
        });
    }

    /** The news or video item whose address is the url parameter; null (404) when none has it. */
    static JsonElement topNews(BackendStub.Request req, BackendStub s) {
        String url = req.param("url");
        for (String list : new String[]{"news", "videos"}) {
            for (JsonElement e : s.data().getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("url") && item.get("url").getAsString().equals(url)) {
                    return item;
                }
            }
        }
        return null;
    }
}
