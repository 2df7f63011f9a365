/*
 * Routes the anti-addiction paths on the given StubServer and answers them from in-memory maps
 * that a test can read and preset: users by token (and by name|ID number after a real-name
 * sign-in), seconds played per token and Beijing date, and fen paid per token and month. Each play
 * log adds its span, clamped to 0..86400, to today's total and answers the status, whose
 * remain_time is the smaller of the allowance left and the seconds until 22:00. Pay checks read
 * this month's total, and only submit_pay adds to it. The clock is the system's unless a test
 * fixes now.
 */
package stubserver;

import com.google.gson.JsonArray;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * The stub server's anti-addiction paths. Users are known by their token, with an account type
 * (1 child, 2 teen, 3 young, 4 adult, 5 not real-named); minors and users who are not real-named
 * get a daily allowance and a curfew from 22:00 to 08:00 (Beijing time), and minors a pay
 * allowance per payment and per month.
 */
public class AntiAddictionServer {
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String TITLE = "健康游戏提示";

    public static class User {
        public final String token;
        public int accountType;
        public boolean foreign;
        public String game = "game";

        User(String token, int accountType, boolean foreign) {
            this.token = token;
            this.accountType = accountType;
            this.foreign = foreign;
        }
    }

    public final Map<String, User> users = new HashMap<>();
    /** seconds played per token and day */
    public final Map<String, Integer> played = new HashMap<>();
    /** fen paid per token and month */
    public final Map<String, Integer> spent = new HashMap<>();
    public int playLogs;
    /** the server's time in seconds when a test fixes it, else null for the clock */
    public Long now;
    public int minorAllowance = 5400;
    public int trialAllowance = 3600;
    public int uploadInterval = 120;
    public int remindTime = 900;

    AntiAddictionServer(StubServer server) {
        server.route("/v3/fcm/authorizations", this::authorizations);
        server.route("/v3/fcm/get_server_time", r -> new StubServer.Reply(200, StubServer.json("timestamp", now())));
        server.route("/v3/fcm/get_config", r -> new StubServer.Reply(200, config()));
        server.route("/v3/fcm/set_play_log", this::setPlayLog);
        server.route("/v3/fcm/check_pay", this::checkPay);
        server.route("/v3/fcm/submit_pay", this::submitPay);
    }

    public synchronized String addUser(int accountType, boolean foreign) {
        User user = new User(StubServer.randomId(), accountType, foreign);
        users.put(user.token, user);
        return user.token;
    }

    public synchronized long now() {
        return now != null ? now : System.currentTimeMillis() / 1000;
    }

    /** Fixes the server's clock at the given Beijing time today. */
    public synchronized void setTime(int hour, int minute) {
        now = LocalDate.now(ZONE).atTime(hour, minute).atZone(ZONE).toEpochSecond();
    }

    private ZonedDateTime time() {
        return Instant.ofEpochSecond(now()).atZone(ZONE);
    }

    public synchronized int playedToday(String token) {
        return played.getOrDefault(token + "|" + time().toLocalDate(), 0);
    }

    public synchronized void addPlayed(String token, int seconds) {
        played.merge(token + "|" + time().toLocalDate(), seconds, Integer::sum);
    }

    public synchronized int spentThisMonth(String token) {
        return spent.getOrDefault(token + "|" + time().format(DateTimeFormatter.ofPattern("yyyy-MM")), 0);
    }

    private User bearer(StubServer.Request request) {
        String authorization = request.headers.get("authorization");
        return authorization == null ? null : users.get(authorization.replace("Bearer ", ""));
    }

    private synchronized StubServer.Reply authorizations(StubServer.Request request) {
        String name = request.param("name");
        String code = request.param("code");
        User user;
        if (code == null || code.isEmpty()) {
            user = users.get(name);
            if (user == null) {
                return new StubServer.Reply(401, StubServer.error("unknown token"));
            }
        } else {
            LocalDate birth = birthDate(code);
            if (name == null || name.isEmpty() || birth == null) {
                return new StubServer.Reply(400, StubServer.error("身份证号码格式错误"));
            }
            user = users.get(name + "|" + code);
            if (user == null) {
                user = new User(StubServer.randomId(), accountType(birth), false);
                users.put(user.token, user);
                users.put(name + "|" + code, user);
            }
        }
        return new StubServer.Reply(200, StubServer.json("access_token", user.token, "account_type", user.accountType,
                "game", user.game, "foreign", user.foreign, "remain_time", status(user).get("remain_time").getAsInt()));
    }

    /** The account type of a person born on that day: 1 child, 2 teen, 3 young, 4 adult. */
    public int accountType(LocalDate birth) {
        int age = birth.until(time().toLocalDate()).getYears();
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    /** The birth date of an 18-character ID number, or null when it is not one. */
    public static LocalDate birthDate(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            return LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    private com.google.gson.JsonObject config() {
        JsonArray tips = new JsonArray();
        String[][] texts = {
                {"7", "您当前未实名，可体验游戏${remaining}分钟，完成实名认证后可继续游戏。"},
                {"8", "您的体验时间还剩${remaining}分钟，完成实名认证后可继续游戏。"},
                {"9", "您今日的体验时间已用完，完成实名认证后可继续游戏。"},
                {"10", "22时至次日8时不为未实名用户提供游戏服务。"}};
        for (String[] text : texts) {
            tips.add(StubServer.json("account_type", 5, "type", Integer.parseInt(text[0]), "title", TITLE, "description", text[1]));
        }
        return StubServer.json("upload_interval", uploadInterval, "remind_time", remindTime, "tips", tips);
    }

    private synchronized StubServer.Reply setPlayLog(StubServer.Request request) {
        User user = bearer(request);
        if (user == null) {
            return new StubServer.Reply(401, StubServer.error("unauthorized"));
        }
        playLogs++;
        long seconds = Long.parseLong(request.param("end_time")) - Long.parseLong(request.param("start_time"));
        addPlayed(user.token, (int) Math.max(0, Math.min(seconds, 86400)));
        return new StubServer.Reply(200, status(user));
    }

    /** The play status of a user now: time left and played today, and the restriction. */
    private com.google.gson.JsonObject status(User user) {
        int cost = playedToday(user.token);
        if (user.accountType == 4 || user.foreign) {
            return StubServer.json("remain_time", 86400, "cost_time", cost, "restrict_type", 0, "check_user", true,
                    "title", TITLE, "description", "");
        }
        int allowance = user.accountType == 5 || user.accountType == 0 ? trialAllowance : minorAllowance;
        LocalDateTime local = time().toLocalDateTime();
        boolean curfew = local.getHour() >= 22 || local.getHour() < 8;
        long untilCurfew = curfew ? 0 : java.time.Duration.between(local, local.toLocalDate().atTime(22, 0)).getSeconds();
        int remain = (int) Math.max(0, Math.min(allowance - cost, untilCurfew));
        boolean nightBinds = curfew || untilCurfew < allowance - cost;
        String description = curfew ? "每日22时至次日8时无法为未成年人及未实名用户提供游戏服务。"
                : remain == 0 ? "您今日的游戏时间已用完。" : "您今日的游戏时间还剩${remaining}分钟。";
        return StubServer.json("remain_time", remain, "cost_time", cost, "restrict_type", nightBinds ? 1 : 2,
                "check_user", true, "title", TITLE, "description", description);
    }

    private synchronized StubServer.Reply checkPay(StubServer.Request request) {
        User user = bearer(request);
        if (user == null) {
            return new StubServer.Reply(401, StubServer.error("unauthorized"));
        }
        int amount = Integer.parseInt(request.param("amount"));
        int month = spentThisMonth(user.token);
        String refusal = null;
        if (user.accountType == 5 || user.accountType == 0) {
            refusal = "根据国家相关规定，未实名用户无法充值。";
        } else if (user.accountType == 1) {
            refusal = "根据国家相关规定，未满8周岁的用户无法充值。";
        } else if (user.accountType == 2 && (amount > 5000 || month + amount > 20000)) {
            refusal = "未满16周岁的用户单次充值不得超过50元，每月累计不得超过200元。";
        } else if (user.accountType == 3 && (amount > 10000 || month + amount > 40000)) {
            refusal = "未满18周岁的用户单次充值不得超过100元，每月累计不得超过400元。";
        }
        return new StubServer.Reply(200, StubServer.json("allow", refusal == null, "title", TITLE,
                "description", refusal == null ? "" : refusal));
    }

    private synchronized StubServer.Reply submitPay(StubServer.Request request) {
        User user = bearer(request);
        if (user == null) {
            return new StubServer.Reply(401, StubServer.error("unauthorized"));
        }
        String key = user.token + "|" + time().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        spent.merge(key, Integer.parseInt(request.param("amount")), Integer::sum);
        return new StubServer.Reply(200, StubServer.json("spent", spent.get(key)));
    }
}
