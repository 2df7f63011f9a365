/*
 * Answers the platform paths from in-memory maps that a test can read and preset. The QQ, WeChat
 * and web sign-in routes issue codes or tokens for the preset device accounts into wxCodes,
 * qqTokens and appleTokens. The sign-in and bind paths turn those back into identities such as
 * "wx:" plus the account, and either create a user for a new identity or, when binding, give the
 * guest a new token and site. Each new user also gets an anti-addiction token of type 5, and a
 * real-name call resets that type from the ID number's birth date. Account sign-ins with a phone
 * need a second call that carries the six-digit code stored for the account.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The stub server's platform paths: the apps it knows, guests and users with their tokens, the
 * WeChat, QQ, Apple, TapTap and account sign-ins, the web sign-in pages of Apple, WeChat and QQ
 * (stand-ins for those services' pages), guest binding, real names with SMS codes, the
 * TapTap token and binding of a user, privacy consent and orders. Each user has an anti-addiction
 * token in the AntiAddictionServer, not real-named until the user is.
 */
public class PlatformServer {
    public static class User {
        public final String id;
        public String token;
        public String name;
        /** "" guest, "9" TapTap, "8" WeChat, "3" QQ, "10" Apple, "1" account */
        public String site;
        /** the app (client_id) the user signed up in */
        public final String app;
        public String phone = "";
        public String fullName;
        public String idCard;
        public String antiToken;
        /** the TapTap account bound to the user, and its token */
        public String tapOpenid;
        public JsonObject tapToken;

        User(String id, String site, String name, String app) {
            this.id = id;
            this.app = app;
            this.token = site.isEmpty() ? id : StubServer.randomId();
            this.site = site;
            this.name = name;
        }
    }

    private final StubServer server;
    private final Random random = new Random();
    public final Map<String, JsonObject> apps = new HashMap<>();
    /** users by token, and by identity (e.g. "wx:openid", "account:name") */
    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> identities = new HashMap<>();
    public final Map<String, String> wxCodes = new HashMap<>();
    public final Map<String, String> qqTokens = new HashMap<>();
    public final Map<String, String> appleTokens = new HashMap<>();
    /** account sign-ins: name → password, and the phone of accounts with a second factor */
    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> accountPhones = new HashMap<>();
    /** the last SMS code sent to each phone (area code + number) or account */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Set<String> privacyAgreed = new HashSet<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public String wxAccount = "wx_" + StubServer.randomId().substring(0, 8);
    public String qqAccount = "qq_" + StubServer.randomId().substring(0, 8);
    public String appleAccount = "apple_" + StubServer.randomId().substring(0, 8);
    /** When set, the next web sign-in page sends the browser on with it as the error. */
    public String webLoginRefusal;

    PlatformServer(StubServer server) {
        this.server = server;
        server.route("/v3/sdk/appid_info", this::appInfo);
        server.route("/v1/user/guest", this::guest);
        for (String type : new String[]{"wx", "qq", "apple", "taptap"}) {
            server.route("/v1/user/login/" + type, r -> signIn(r, type, false));
            server.route("/v1/user/bind/" + type, r -> signIn(r, type, true));
        }
        server.route("/v1/user/login", this::accountLogin);
        server.route("/v1/user/login/send_code", this::twoAuthCode);
        server.route("/v1/user/login/verify", this::twoAuthVerify);
        server.route("/v1/user/info", r -> userReply(r, info(user(r))));
        server.route("/wx/oauth", r -> new StubServer.Reply(200, StubServer.json("code", issue(wxCodes, wxAccount))));
        server.route("/qq/oauth", r -> new StubServer.Reply(200, StubServer.json("access_token", issue(qqTokens, qqAccount),
                "openid", qqAccount, "expires_in", 7776000)));
        server.route("/auth/authorize", r -> webSignIn(r, () -> new String[]{"id_token", issue(appleTokens, appleAccount),
                "code", StubServer.randomId(), "name", appleAccount, "email", appleAccount + "@apple.example"}));
        server.route("/connect/qrconnect", r -> webSignIn(r, () -> new String[]{"code", issue(wxCodes, wxAccount)}));
        server.route("/oauth2.0/authorize", r -> webSignIn(r, () -> new String[]{"access_token", issue(qqTokens, qqAccount),
                "openid", qqAccount, "expires_in", "7776000"}));
        server.route("/v2/user/getTapToken", r -> userReply(r, user(r) == null || user(r).tapToken == null ? null : user(r).tapToken));
        server.route("/v2/user/getShimingInfo", this::shimingInfo);
        server.route("/v2/user/validate_bind_user", this::validateBind);
        server.route("/v2/user/bindTapTap", this::bindTapTap);
        server.route("/v2/user/getTapIdByUserId", this::tapId);
        server.route("/v1/user/user_fcm_set", r -> realName(r, false));
        server.route("/v2/user/send_mobile_code", this::sendMobileCode);
        server.route("/v2/user/bind_mobile_and_shiming", r -> realName(r, true));
        server.route("/v3/sdk/agreePrivacyAgreement", this::agreePrivacy);
        server.route("/v2/pay/order", this::order);
    }

    /** Registers an app with a plain configuration that a test may change. */
    public synchronized JsonObject addApp(String appid) {
        String base = server.base();
        JsonObject config = StubServer.json("wx_appid", "wx" + appid, "qq_appid", "qq" + appid,
                "taptap_client_id", "tap" + appid, "apple_client_id", "apple" + appid,
                "wx_qrcode_appid", "wxqr" + appid, "pingpp_appid", "app_" + appid, "kf_app", "kf" + appid,
                "kefu_link", base + "/kefu/" + appid, "need_login_shiming", 0, "need_bind_mobile", 0,
                "anti_addiction", 0, "game_type", 2, "privacy_agreement", StubServer.json(
                        "user_protocol", base + "/protocol/user", "game_protocol", base + "/protocol/game",
                        "privacy_protocol", base + "/protocol/privacy"));
        apps.put(appid, config);
        return config;
    }

    /** Registers an account sign-in; with a phone the account asks for a code sent to it. */
    public synchronized void addAccount(String name, String password, String phone) {
        passwords.put(name, password);
        if (phone != null) {
            accountPhones.put(name, phone);
        }
    }

    public synchronized User userOfToken(String token) {
        return users.get(token);
    }

    private static StubServer.Reply error(int status, String description) {
        return new StubServer.Reply(status, StubServer.error(description));
    }

    private synchronized StubServer.Reply appInfo(StubServer.Request request) {
        JsonObject app = apps.get(request.param("client_id"));
        return app == null ? error(404, "unknown client_id") : new StubServer.Reply(200, app);
    }

    private User user(StubServer.Request request) {
        return users.get(request.param("access_token"));
    }

    private synchronized StubServer.Reply userReply(StubServer.Request request, JsonObject body) {
        if (user(request) == null) {
            return error(401, "invalid access_token");
        }
        return body == null ? error(400, "未绑定TapTap") : new StubServer.Reply(200, body);
    }

    private User newUser(StubServer.Request request, String site, String name) {
        User user = new User(StubServer.randomId(), site, name, request.param("client_id"));
        user.antiToken = server.antiAddiction.addUser(5, false);
        users.put(user.token, user);
        return user;
    }

    private static JsonObject token(User user) {
        return StubServer.json("access_token", user.token, "user_id", user.id);
    }

    private synchronized StubServer.Reply guest(StubServer.Request request) {
        if (!apps.containsKey(request.param("client_id"))) {
            return error(400, "unknown client_id");
        }
        User guest = users.get(request.param("uuid"));
        if (guest == null || !guest.site.isEmpty()) {
            guest = newUser(request, "", "游客" + StubServer.randomId().substring(0, 6));
        }
        return new StubServer.Reply(200, StubServer.json("uuid", guest.id));
    }

    /** The third-party identity of a sign-in's credentials, or null when they are not valid. */
    private String identity(StubServer.Request request, String type) {
        switch (type) {
            case "wx":
                String openid = wxCodes.remove(request.param("code"));
                return openid == null ? null : "wx:" + openid;
            case "qq":
                String qq = qqTokens.get(request.param("qq_access_token"));
                return qq != null && qq.equals(request.param("openid")) ? "qq:" + qq : null;
            case "apple":
                String apple = appleTokens.get(request.param("id_token"));
                return apple == null ? null : "apple:" + apple;
            default:
                JsonObject tap = tapAccount(request);
                return tap == null ? null : "taptap:" + tap.get("openid").getAsString();
        }
    }

    /** The sign-in account of a TapTap token the sign-in service issued (kid and mac_key). */
    private JsonObject tapAccount(StubServer.Request request) {
        JsonObject account = server.tapTokens.get(request.param("kid"));
        return account != null && account.get("mac_key").getAsString().equals(request.param("mac_key")) ? account : null;
    }

    private static JsonObject tapTokenOf(StubServer.Request request) {
        return StubServer.json("kid", request.param("kid"), "access_token", request.param("tap_access_token"),
                "token_type", request.param("token_type"), "mac_key", request.param("mac_key"),
                "mac_algorithm", request.param("mac_algorithm"));
    }

    private synchronized StubServer.Reply signIn(StubServer.Request request, String type, boolean bind) {
        String identity = identity(request, type);
        if (identity == null) {
            return error(401, "授权失败");
        }
        String site = type.equals("wx") ? "8" : type.equals("qq") ? "3" : type.equals("apple") ? "10" : "9";
        User user = identities.get(identity);
        if (bind) {
            User guest = user(request);
            if (guest == null || !guest.site.isEmpty()) {
                return error(400, "只有游客可以绑定");
            }
            if (user != null) {
                return error(400, "该账号已绑定其他用户");
            }
            users.remove(guest.token);
            guest.token = StubServer.randomId();
            guest.site = site;
            users.put(guest.token, guest);
            user = guest;
        } else if (user == null) {
            user = newUser(request, site, identity.substring(0, identity.indexOf(':')) + "用户");
        }
        identities.put(identity, user);
        if (type.equals("taptap")) {
            user.tapOpenid = identity.substring("taptap:".length());
            user.tapToken = tapTokenOf(request);
        }
        return new StubServer.Reply(200, token(user));
    }

    private synchronized StubServer.Reply accountLogin(StubServer.Request request) {
        String name = request.param("username");
        if (!request.param("password").equals(passwords.get(name))) {
            return error(401, "账号或密码错误");
        }
        if (accountPhones.containsKey(name)) {
            String phone = accountPhones.get(name);
            return new StubServer.Reply(200, StubServer.json("two_auth", true, "uid", name,
                    "phone", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)));
        }
        return accountToken(request, name);
    }

    private StubServer.Reply accountToken(StubServer.Request request, String name) {
        User user = identities.get("account:" + name);
        if (user == null) {
            user = newUser(request, "1", name);
            identities.put("account:" + name, user);
        }
        return new StubServer.Reply(200, token(user));
    }

    private synchronized StubServer.Reply twoAuthCode(StubServer.Request request) {
        if (!accountPhones.containsKey(request.param("uid"))) {
            return error(400, "unknown uid");
        }
        smsCodes.put(request.param("uid"), String.format("%06d", random.nextInt(1000000)));
        return new StubServer.Reply(200, "{}");
    }

    private synchronized StubServer.Reply twoAuthVerify(StubServer.Request request) {
        String uid = request.param("uid");
        if (!request.param("password").equals(passwords.get(uid)) || !request.param("code").equals(smsCodes.remove(uid))) {
            return error(400, "验证码错误");
        }
        return accountToken(request, uid);
    }

    private JsonObject info(User user) {
        if (user == null) {
            return null;
        }
        JsonObject info = StubServer.json("id", user.id, "name", user.name, "site", user.site, "phone", user.phone,
                "authoriz_state", user.fullName == null ? 0 : 1, "anti_addiction_token", user.antiToken,
                "game", user.app, "fcm", apps.get(user.app).get("anti_addiction").getAsInt(), "is_anonymous", user.site.isEmpty() ? 1 : 0);
        if (user.fullName != null) {
            JsonObject userInfo = StubServer.json("fullName", user.fullName, "idCardNumber", user.idCard);
            if (!user.phone.isEmpty()) {
                userInfo.addProperty("mobile", user.phone);
            }
            info.add("userInfo", userInfo);
        }
        if (user.tapOpenid != null) {
            info.addProperty("taptap_id", user.tapOpenid);
        }
        return info;
    }

    /** A new code or token of the third-party account on the device. */
    private synchronized String issue(Map<String, String> codes, String account) {
        String code = StubServer.randomId();
        codes.put(code, account);
        return code;
    }

    /** A web sign-in page: it sends the browser on to its redirect_uri with the answer, or the refusal. */
    private synchronized StubServer.Reply webSignIn(StubServer.Request request, Supplier<String[]> answer) throws Exception {
        String[] query = webLoginRefusal != null ? new String[]{"error", webLoginRefusal} : answer.get();
        webLoginRefusal = null;
        StringBuilder location = new StringBuilder(request.param("redirect_uri"));
        for (int i = 0; i < query.length; i += 2) {
            location.append(i == 0 ? '?' : '&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
        }
        return StubServer.Reply.redirect(location.toString());
    }

    private synchronized StubServer.Reply shimingInfo(StubServer.Request request) {
        User user = user(request);
        if (user == null) {
            return error(401, "invalid access_token");
        }
        String encrypted = user.fullName == null ? "" : Base64.getEncoder().encodeToString(
                (user.fullName + "|" + user.idCard).getBytes(StandardCharsets.UTF_8));
        return new StubServer.Reply(200, StubServer.json("encrypted_data", encrypted, "mobile", user.phone));
    }

    private synchronized StubServer.Reply validateBind(StubServer.Request request) {
        User user = user(request);
        JsonObject tap = tapAccount(request);
        if (user == null || tap == null) {
            return error(400, "invalid token");
        }
        User owner = identities.get("taptap:" + tap.get("openid").getAsString());
        return new StubServer.Reply(200, StubServer.json("is_bind", owner == user, "is_bind_other", owner != null && owner != user));
    }

    private synchronized StubServer.Reply bindTapTap(StubServer.Request request) {
        User user = user(request);
        JsonObject tap = tapAccount(request);
        if (user == null || tap == null) {
            return error(400, "invalid token");
        }
        String openid = tap.get("openid").getAsString();
        User owner = identities.get("taptap:" + openid);
        if (owner != null && owner != user) {
            return error(400, "该TapTap账号已绑定其他用户");
        }
        identities.put("taptap:" + openid, user);
        user.tapOpenid = openid;
        user.tapToken = tapTokenOf(request);
        return new StubServer.Reply(200, StubServer.json("taptap_id", openid, "taptap_nickname", "Tap" + openid));
    }

    private synchronized StubServer.Reply tapId(StubServer.Request request) {
        for (User user : users.values()) {
            if (user.id.equals(request.param("user_id")) && user.tapOpenid != null) {
                return new StubServer.Reply(200, StubServer.json("status", 1, "id", user.tapOpenid, "type", 1));
            }
        }
        return new StubServer.Reply(200, StubServer.json("status", 0, "msg", "未绑定TapTap"));
    }

    private synchronized StubServer.Reply sendMobileCode(StubServer.Request request) {
        String mobile = request.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return error(400, "请输入手机号");
        }
        smsCodes.put(request.param("area_code") + mobile, String.format("%06d", random.nextInt(1000000)));
        return new StubServer.Reply(200, "{}");
    }

    /** A real name (and, with the phone form, a phone checked by its SMS code) for the user. */
    private synchronized StubServer.Reply realName(StubServer.Request request, boolean withPhone) {
        User user = user(request);
        if (user == null) {
            return error(401, "invalid access_token");
        }
        String phoneKey = request.param("area_code") + request.param("mobile");
        if (withPhone && (request.param("code") == null || !request.param("code").equals(smsCodes.get(phoneKey)))) {
            return error(400, "验证码错误");
        }
        LocalDate birth = AntiAddictionServer.birthDate(request.param("realid"));
        String name = request.param("realname");
        if (birth == null || name == null || name.isEmpty()) {
            return error(400, "身份证号码格式错误");
        }
        user.fullName = name;
        user.idCard = request.param("realid");
        server.antiAddiction.users.get(user.antiToken).accountType = server.antiAddiction.accountType(birth);
        if (!withPhone) {
            return new StubServer.Reply(200, "{}");
        }
        smsCodes.remove(phoneKey);
        user.phone = request.param("mobile");
        return new StubServer.Reply(200, StubServer.json("userInfo",
                StubServer.json("mobile", user.phone, "fullName", user.fullName, "idCardNumber", user.idCard)));
    }

    private synchronized StubServer.Reply agreePrivacy(StubServer.Request request) {
        User user = user(request);
        if (user == null) {
            return error(401, "invalid access_token");
        }
        privacyAgreed.add(user.id);
        return new StubServer.Reply(200, "{}");
    }

    private synchronized StubServer.Reply order(StubServer.Request request) {
        User user = user(request);
        if (user == null) {
            return error(401, "invalid access_token");
        }
        JsonObject order = StubServer.json("id", "ch_" + StubServer.randomId(), "order_no", request.param("orderid"),
                "amount", Integer.parseInt(request.param("amount")), "app", request.param("pingpp_appid"),
                "user_id", user.id, "subject", request.param("product_name"), "paid", false);
        orders.add(order);
        return new StubServer.Reply(200, StubServer.json("charge", order));
    }
}
