/*
 * Part of the backend stand-in: the ad server (the ads of a page slot, their show and click
 * statistics) and the APK files that ads and the bound app download.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public final class AdRoutes implements BackendStub.RouteSet {

    @Override
    public void register(BackendStub stub) {
        stub.on("/admethod/appad", (req, s) -> ads(req, s));
        for (String log : new String[]{"/dspdatalog/appshow", "/dspdatalog/appclick"}) {
            stub.on(log, (req, s) -> {
                JsonObject answer = new JsonObject();
                answer.addProperty("err_code", req.param("adv_id") != null ? "0" : "-1");
                answer.addProperty("msg", String.valueOf(s.received(log).size()));
                return answer;
            });
        }
        stub.on("/apk/demo.apk", (req, s) -> StatsFeedbackUpgradeRoutes.apk());
        stub.on("/apk/weather.apk", (req, s) -> StatsFeedbackUpgradeRoutes.apk());
        stub.on("/binding/app.apk", (req, s) -> StatsFeedbackUpgradeRoutes.apk());
    }

    /**
     * The ads that serve one of the asked ad types ("ALIST", or several joined by "-"), each placed
     * in the page: adidx 1, 3, 5... and its rank in the page, for the asked page number.
     */
    static JsonObject ads(BackendStub.Request req, BackendStub s) {
        List<String> codes = Arrays.asList(String.valueOf(req.param("adtype")).split("-"));
        JsonArray data = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            boolean serves = !ad.has("adtypes");
            if (!serves) {
                for (JsonElement code : ad.getAsJsonArray("adtypes")) {
                    serves |= codes.contains(code.getAsString());
                }
            }
            if (serves) {
                JsonObject copy = ad.deepCopy();
                copy.remove("adtypes");
                copy.addProperty("adidx", 1 + 2 * data.size());
                copy.addProperty("adInPageNum", data.size() + 1);
                copy.addProperty("pgnum", req.intParam("pgnum", 1));
                if (!copy.has("position")) {
                    copy.addProperty("position", req.param("type"));
                }
                data.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
