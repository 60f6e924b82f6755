/*
 * Part of the backend stand-in: the sign-in platforms' user-info services (the profile of the
 * user a token was granted to) and the app's account server, which keeps the accounts it signed
 * in per platform and login name.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public final class SignInRoutes implements BackendStub.RouteSet {

    @Override
    public void register(BackendStub stub) {
        final Set<String> accounts = new HashSet<>();
        stub.on("/sns/userinfo", (req, s) -> {
            String openId = req.param("openid");
            if (empty(req.param("access_token")) || empty(openId)) {
                return null;
            }
            JsonObject profile = s.data().getAsJsonObject("signin").getAsJsonObject("wechat");
            JsonObject answer = new JsonObject();
            answer.addProperty("openid", openId);
            answer.addProperty("nickname", profile.get("nickname").getAsString() + tail(openId));
            answer.addProperty("sex", profile.get("sex").getAsInt());
            answer.addProperty("headimgurl", profile.get("headimgurl").getAsString());
            answer.addProperty("unionid", "u" + openId);
            return answer;
        });
        stub.on("/2/users/show.json", (req, s) -> {
            String uid = req.param("uid");
            if (empty(req.param("access_token")) || empty(uid)) {
                return null;
            }
            JsonObject profile = s.data().getAsJsonObject("signin").getAsJsonObject("weibo");
            JsonObject answer = new JsonObject();
            answer.addProperty("id", uid);
            answer.addProperty("screen_name", profile.get("nickname").getAsString() + tail(uid));
            answer.addProperty("gender", profile.get("gender").getAsString());
            answer.addProperty("profile_image_url", profile.get("avatar").getAsString());
            return answer;
        });
        // stat 1: a new account, 0: an account signed in before, 2: no login name, or a platform
        // whose accounts the server does not take.
        stub.on("/login/thirdlogin", (req, s) -> {
            String name = req.param("loginname");
            JsonObject answer = new JsonObject();
            boolean taken = false;
            for (JsonElement platform : s.data().getAsJsonObject("signin").getAsJsonArray("platforms")) {
                taken |= platform.getAsString().equals(req.param("usertype"));
            }
            if (empty(name) || !taken) {
                answer.addProperty("stat", 2);
            } else {
                answer.addProperty("stat", accounts.add(req.param("usertype") + ":" + name) ? 1 : 0);
            }
            return answer;
        });
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String tail(String id) {
        return id.substring(Math.max(0, id.length() - 4));
    }
}
