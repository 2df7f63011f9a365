/*
 * Answers the reminder path only for a MAC header whose id names a token in the StubServer's
 * tapTokens and whose mac equals the HMAC-SHA1, under that token's mac_key, of ts, nonce, GET, the
 * request target, HOST and port 443; follow counts come from preset maps.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub server's moment paths: the notice count of a sign-in account, checked against the MAC
 * signature of a token the server issued, and images to download.
 */
public class MomentServer {
    /** the host and port the moment client signs, as the real service would check them */
    static final String HOST = "moment-api.example";
    private static final Pattern MAC = Pattern.compile("MAC id=\"([^\"]*)\",ts=\"([^\"]*)\",nonce=\"([^\"]*)\",mac=\"([^\"]*)\"");

    private final StubServer server;
    /** followed apps and users per sign-in account */
    public final Map<String, Integer> followApps = new HashMap<>();
    public final Map<String, Integer> followUsers = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();

    MomentServer(StubServer server) {
        this.server = server;
        server.route("/api/feed/v6/reminder-with-user", this::reminder);
    }

    /** Serves the bytes at /images/name and answers its URL. */
    public synchronized String addImage(String name, byte[] png) {
        images.put(name, png);
        server.route("/images/" + name, r -> new StubServer.Reply(200, "image/png", images.get(name)));
        return server.base() + "/images/" + name;
    }

    private synchronized StubServer.Reply reminder(StubServer.Request request) throws Exception {
        Matcher mac = MAC.matcher(String.valueOf(request.headers.get("authorization")));
        JsonObject account = mac.matches() ? server.tapTokens.get(mac.group(1)) : null;
        if (account == null || request.param("client_id") == null) {
            return failure(401, "invalid token");
        }
        String base = mac.group(2) + "\n" + mac.group(3) + "\nGET\n" + request.target + "\n" + HOST + "\n443\n\n";
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(account.get("mac_key").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(hmac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(mac.group(4))) {
            return failure(401, "invalid mac");
        }
        String openid = account.get("openid").getAsString();
        return new StubServer.Reply(200, StubServer.json("success", true, "data", StubServer.json(
                "follow_app_total", followApps.getOrDefault(openid, 0),
                "follow_user_total", followUsers.getOrDefault(openid, 0))));
    }

    private static StubServer.Reply failure(int status, String msg) {
        return new StubServer.Reply(status, StubServer.json("success", false, "data", StubServer.json("msg", msg)));
    }
}
