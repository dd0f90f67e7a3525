/*
 * Registers handlers on a Server for version checks, SMS-code sign-in, referral checks, app
 * settings, crash reports and generated cover tiles, keeping all state in the server's in-memory
 * user map keyed by mobile number. Sign-in runs in order: /loginWithMobileRecieveCode creates the
 * user through userFor, records the first device address and sets a five-digit code. verify then
 * checks that code and the device, credits the referrer if the user had no token yet, issues a
 * fresh UUID token and builds the reply with loginReply. versionReply compares dotted versions
 * numerically through compareVersions, and appSettings copies the catalogue settings and adds the
 * total of all users' tokens.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import java.util.UUID;

/** Start and sign-in: version check, token login, crash report, app settings, SMS-code login. */
public class StartEndpoints {

    private static final Random random = new Random();

    public static void register(Server server) {
        server.on("/checkVersion", r -> versionReply(r));
        server.on("/loginWithToken", r -> versionReply(r));
        server.on("/report", r -> {
            r.server.reports.add(r.param("report"));
            return new JSONObject().put("status", 200);
        });
        server.on("/getAllAppSettings", r -> {
            Server.User user = r.user();
            return new JSONObject().put("status", 200)
                    .put("referrerId", user == null ? "" : user.referrer)
                    .put("appSettings", appSettings(r.server));
        });
        server.on("/checkReferrerCode", r -> {
            String referrer = r.param("referrer_code");
            if (!referrer.equals("") && userById(r.server, referrer) == null) {
                return new JSONObject().put("status", 404);
            }
            Server.User user = userFor(r.server, r.param("mobile_number"));
            if (user.token.equals("")) {
                user.referrer = referrer;
            }
            return new JSONObject().put("status", 200);
        });
        server.on("/loginWithMobileRecieveCode", r -> {
            String mobile = r.param("mobile_number");
            Server.User user = userFor(r.server, mobile);
            if (user.macAddress.equals("")) {
                user.macAddress = r.param("mac_address");
            }
            user.smsCode = String.valueOf(10000 + random.nextInt(90000));
            Server.log("SMS code for " + mobile + ": " + user.smsCode);
            // a number signed in on another device must move to this one (change mobile)
            boolean otherDevice = !user.macAddress.equals(r.param("mac_address"));
            return new JSONObject().put("status", otherDevice ? 403 : 200);
        });
        // book and package covers: a plain tile in a colour of its own per name
        server.on("/packageImages", r -> {
            BufferedImage image = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor((r.tail("/packageImages").hashCode() & 0xff) / 255f, 0.5f, 0.8f));
            graphics.fillRect(0, 0, 96, 128);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        });
        server.on("/submitVerificationCodeLogin", r -> verify(r, false));
        server.on("/submitVerificationCodeResetMacAddressAndLogin", r -> verify(r, true));
    }

    /** 480 with the update details for a client older than the server, else 200. */
    static JSONObject versionReply(Server.Request r) throws Exception {
        Server server = r.server;
        if (!r.param("app_package_name").equals("") && !r.param("app_package_name").equals(packageName(server))) {
            return new JSONObject().put("status", 450);
        }
        if (compareVersions(r.param("version"), server.appVersion) < 0) {
            return new JSONObject().put("status", 480)
                    .put("update_description", "Version " + server.appVersion + " is out.##نسخه " + server.appVersion + " منتشر شد.")
                    .put("is_crucial", server.updateIsCrucial ? 1 : 0)
                    .put("downloadPage", server.url + "/download")
                    .put("server_app_version", server.appVersion);
        }
        return new JSONObject().put("status", 200).put("ourProducts", server.array("ourProducts"));
    }

    static JSONObject verify(Server.Request r, boolean resetDevice) throws Exception {
        Server.User user = r.server.users.get(r.param("mobile_number"));
        if (user == null || user.smsCode.equals("") || !user.smsCode.equals(r.param("code"))) {
            return new JSONObject().put("status", 403).put("message", "The code is wrong.##کد وارد شده اشتباه است.");
        }
        if (!resetDevice && !user.macAddress.equals(r.param("mac_address"))) {
            return new JSONObject().put("status", 403).put("message", "This number is used on another device.##این شماره روی دستگاه دیگری است.");
        }
        Server.User referrer = userById(r.server, user.referrer);
        if (user.token.equals("") && referrer != null) {
            // the first sign-in rewards the user who referred this one
            referrer.tokens += r.server.catalogue.optJSONObject("appSettings").optInt("referralTokens");
        }
        user.macAddress = r.param("mac_address");
        user.smsCode = "";
        user.token = UUID.randomUUID().toString();
        return loginReply(r.server, user);
    }

    /** The login reply: the user, their Leitner words, and the whole catalogue. */
    public static JSONObject loginReply(Server server, Server.User user) throws Exception {
        JSONObject reply = new JSONObject().put("status", 200)
                .put("token", user.token)
                .put("user_name", user.name)
                .put("user_id", user.id)
                .put("user_tokens", user.tokens)
                .put("AIIPM", 0)
                .put("canUseLeitner", "true")
                .put("userWords", user.words)
                .put("to_remove_book_ids_from_games", server.array("toRemoveBookIdsFromGames"))
                .put("appSettings", appSettings(server))
                .put("wordsLastUpdateDate", server.catalogue.optString("wordsLastUpdateDate", "2024-02-29 15:53:27"))
                .put("purchaseMode", 1)
                .put("earnMoneyMode", 1)
                .put("loginState", 1)
                .put("billingKey", "");
        for (String key : new String[]{"books", "words", "audioFiles", "lessons", "packages", "newContentBookIds"}) {
            reply.put(key, server.array(key));
        }
        return reply;
    }

    static JSONObject appSettings(Server server) throws Exception {
        int given = 0;
        for (Server.User user : server.users.values()) {
            given += user.tokens;
        }
        JSONObject settings = server.catalogue.optJSONObject("appSettings");
        settings = settings == null ? new JSONObject() : new JSONObject(settings.toString());
        return settings.put("tokenCount", given);
    }

    static Server.User userFor(Server server, String mobile) {
        Server.User user = server.users.get(mobile);
        if (user == null) {
            user = new Server.User();
            user.id = 1001 + server.users.size();
            user.mobile = mobile;
            user.name = "user" + user.id;
            server.users.put(mobile, user);
        }
        return user;
    }

    static Server.User userById(Server server, String id) {
        for (Server.User user : server.users.values()) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    static String packageName(Server server) {
        return server.catalogue.optString("packageName", "com.mehdi.selnodex.leitner.EnglishResult");
    }

    /** Compares dotted versions numerically: "1.36" < "1.40". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
