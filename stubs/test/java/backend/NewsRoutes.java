/*
 * Part of the backend stand-in: the routes of app start and the news list (channels, polling
 * settings, news pages by channel and key, search by words, the close report, the home
 * screen's config) and the install / open / status / click / push registration / share logs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class NewsRoutes implements BackendStub.RouteSet {

    static final int PAGE_SIZE = 8;

    @Override
    public void register(BackendStub stub) {
        stub.on("/columns02", (req, s) -> s.data().getAsJsonArray("channels"));
        stub.on("/polling/config", (req, s) -> s.data().getAsJsonObject("pollingConfig"));
        stub.on("/spetemp", (req, s) -> s.data().getAsJsonObject("specialTemp"));
        stub.on("/newspool", NewsRoutes::page);
        stub.on("/appsearch", NewsRoutes::page);
        stub.on("/newsoperate/close", (req, s) -> status(s.received("/newsoperate/close").size()));
        stub.on(".png", (req, s) -> png());
        stub.on(".html", NewsRoutes::article);
        for (String log : new String[]{"/appstatistics/install", "/appstatistics/online",
                "/appstatistics/click", "/appstatistics/mipush", "/appstatistics/share", "/jpush/status"}) {
            stub.on(log, (req, s) -> status(s.received(log).size()));
        }
    }

    /** A small solid placeholder picture for every image address of the data. */
    static byte[] png() throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x4a90d9);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The page of the item whose url this is, with its title. */
    static String article(BackendStub.Request req, BackendStub s) {
        String address = s.url() + req.path;
        for (String list : new String[]{"news", "videos", "ads"}) {
            for (JsonElement e : s.data().getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("url") && address.equals(item.get("url").getAsString())) {
                    return "<html><head><title>" + item.get("topic").getAsString() + "</title></head><body><h1>"
                            + item.get("topic").getAsString() + "</h1></body></html>";
                }
            }
        }
        return null;
    }

    static JsonObject status(int received) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("stat", 1);
        answer.addProperty("received", received);
        return answer;
    }

    /**
     * A page of news: the channel's items (param type, channel or category), or those whose title
     * holds every search word (param keywords, kw or subject), after the item whose id is the
     * start key, count items (default PAGE_SIZE); with pull 1, the items before it (the newer
     * ones), or the first page without a known key. newkey is the first item's id, endkey the last.
     */
    static JsonObject page(BackendStub.Request req, BackendStub s) {
        String words = first(req, "keywords", "kw", "subject");
        String channel = first(req, "type", "channel", "category");
        JsonArray source = new JsonArray();
        source.addAll(s.data().getAsJsonArray("news"));
        source.addAll(s.data().getAsJsonArray("videos"));
        JsonArray matches = new JsonArray();
        for (JsonElement e : source) {
            JsonObject item = e.getAsJsonObject();
            if (words != null) {
                if (holdsAll(item.get("topic").getAsString(), words)) {
                    matches.add(item);
                }
            } else if (channel == null || channel.equals(item.get("type").getAsString())) {
                matches.add(item);
            }
        }
        String startKey = req.param("startkey");
        int from = 0;
        if (startKey != null && !startKey.isEmpty()) {
            for (int i = 0; i < matches.size(); i++) {
                if (startKey.equals(matches.get(i).getAsJsonObject().get("id").getAsString())) {
                    from = i + 1;
                }
            }
        }
        int count = req.intParam("count", PAGE_SIZE);
        int to = matches.size();
        if ("1".equals(req.param("pull")) && from > 0) {
            to = from - 1;
            from = Math.max(to - count, 0);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < to && page.size() < count; i++) {
            page.add(matches.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        if (page.size() > 0) {
            answer.addProperty("newkey", page.get(0).getAsJsonObject().get("id").getAsString());
            answer.addProperty("endkey", page.get(page.size() - 1).getAsJsonObject().get("id").getAsString());
        } else {
            answer.addProperty("endkey", startKey == null ? "" : startKey);
        }
        return answer;
    }

    static boolean holdsAll(String title, String words) {
        for (String word : words.trim().split("\\s+")) {
            if (!word.isEmpty() && !title.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static String first(BackendStub.Request req, String... names) {
        for (String name : names) {
            String value = req.param(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
