/*
 * Accounts part of the replacement server. Onboarding (/mktsvc/registration): signed registration,
 * verification by activation code, resend, update and delete. User management
 * (/usermanagement/api): accounts by email and password or by the Facebook stand-in's token
 * ("fb-" + identity), sessions (SSO cookie + token), the current user, forgot password and the
 * countries. State lives in memory; /stubserver/users.json and countries.json seed it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Request;

final class Accounts {

    static final String ONBOARDING = "/mktsvc/registration/";
    static final String USERS = "/usermanagement/api/";
    private static final String PROJECT = "android_tablet_news";
    /** The key pair the app signs onboarding requests with. */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECRET = "YOUR_SECRET_KEY";
    private static final String FACEBOOK_TOKEN_PREFIX = "fb-";

    private static final class Registration {
        JsonObject info;
        String code;
        String status = "1";
    }

    private static final class User {
        final String guid = UUID.randomUUID().toString();
        int appUserId;
        JsonObject profile;
        String salt;
        String hash;
        String facebook;
        /** False unless a test sets it: the server stands in for what sells subscriptions and answers unpaid. */
        boolean subscriber;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Sessions by token; the value holds the session cookie and the user. */
    private final Map<String, Object[]> sessions = new HashMap<>();
    private final Map<String, JsonObject> countries = new LinkedHashMap<>();

    Accounts() {
        for (JsonElement c : StubServer.load("countries.json").getAsJsonArray("countries")) {
            countries.put(StubServer.str(c.getAsJsonObject(), "code"), c.getAsJsonObject());
        }
        for (JsonElement u : StubServer.load("users.json").getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            addUser(o, o.remove("password").getAsString(), null);
        }
    }

    synchronized Reply handle(Request req) {
        return req.path.startsWith(ONBOARDING) ? onboarding(req, req.path.substring(ONBOARDING.length()))
                : userManagement(req, req.path.substring(USERS.length() - 1));
    }

    // ---- Onboarding ----

    private Reply onboarding(Request req, String rest) {
        if (!signed(req)) return error(403, "403", "Authorization", "The request signature does not match");
        String[] parts = rest.split("/");
        if (req.method.equals("POST") && rest.equals(PROJECT)) return register(req.json());
        Registration r = registrations.get(parts[0]);
        if (r == null) return error(404, "404", "uuid", "No registration with id " + parts[0]);
        if (parts.length == 2 && parts[1].equals("verification") && !req.method.equals("DELETE")) {
            if (req.method.equals("POST") && r.status.equals("1")) r.code = newCode(StubServer.str(r.info, "email"));
            if (req.method.equals("PUT") && !r.code.equals(StubServer.str(req.json(), "activationCode"))) {
                return error(400, "400", "activationCode", "The activation code is not valid");
            }
            if (req.method.equals("PUT")) r.status = "2";
            return Reply.json(200, StubServer.object("errors", new JsonArray(), "response", r.status));
        }
        if (parts.length == 1 && req.method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                if (!e.getKey().equals("uuid")) r.info.add(e.getKey(), e.getValue());
            }
            return Reply.json(200, StubServer.object("errors", new JsonArray(), "response", r.info));
        }
        if (parts.length == 1 && req.method.equals("DELETE")) {
            registrations.remove(parts[0]);
            return Reply.json(200, StubServer.object("errors", new JsonArray()));
        }
        return error(404, "404", null, "Unknown request");
    }

    private Reply register(JsonObject info) {
        String email = StubServer.str(info, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, "111", "email", "Please enter a valid email address");
        }
        for (Registration other : registrations.values()) {
            if (other.status.equals("2") && email.equalsIgnoreCase(StubServer.str(other.info, "email"))
                    && !String.valueOf(StubServer.str(info, "deviceId")).equals(StubServer.str(other.info, "deviceId"))) {
                return error(409, "151", "email", "This email address is already activated on another device");
            }
        }
        Registration r = new Registration();
        String uuid = UUID.randomUUID().toString();
        info.addProperty("uuid", uuid);
        r.info = info;
        r.code = newCode(email);
        registrations.put(uuid, r);
        return Reply.json(200, StubServer.object("errors", new JsonArray(), "response", info));
    }

    /** The activation code would be mailed; the stand-in writes it to standard output. */
    private String newCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("[stub server] activation code for " + email + ": " + code);
        return code;
    }

    /**
     * Authorization is APP_ID ":" HMAC(SECRET, VERB \n MD5 \n CONTENT-TYPE \n DATE \n PATH); a request
     * with a body, or any POST, signs the body's MD5 and its Content-Type, others sign both empty.
     */
    private boolean signed(Request req) {
        String auth = req.header("Authorization");
        String date = req.header("Date");
        if (auth == null || date == null || !auth.startsWith(APP_ID + ":")) return false;
        boolean content = !req.body.isEmpty() || req.method.equals("POST");
        String contentType = req.header("Content-Type");
        String toSign = req.method + "\n" + (content ? md5(req.body) : "") + "\n"
                + (content && contentType != null ? contentType : "") + "\n" + date + "\n" + req.rawPath;
        return MessageDigest.isEqual(hmac(toSign).getBytes(StandardCharsets.UTF_8),
                auth.substring(APP_ID.length() + 1).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", text)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- User management ----

    private Reply userManagement(Request req, String path) {
        if (req.method.equals("GET") && path.equals("/site/v2/country")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : countries.values()) if (c.get("display").getAsBoolean()) list.add(c);
            return response(list);
        }
        if (req.method.equals("GET") && path.startsWith("/site/v2/country/")) {
            JsonObject c = countries.get(path.substring(17).toUpperCase(Locale.ROOT));
            return c != null ? response(c) : error(404, 117, "countryCode", "No country with this code");
        }
        String auth = req.header("Authorization");
        if (auth == null || !auth.matches("TGAM(\\s.*)?\\ssite=GNEWS(\\s.*)?")) {
            return error(400, 100, "site", "Missing or unknown site in the Authorization header");
        }
        JsonObject body = req.json();
        switch (req.method + " " + path) {
            case "POST /users/v2/login": {
                User u = users.get(lower(StubServer.str(body, "email")));
                String password = StubServer.str(body, "password");
                if (u == null || u.hash == null || password == null || !u.hash.equals(hash(u.salt, password))) {
                    return error(403, 130, "password", "The email or password you entered is incorrect");
                }
                return login(u);
            }
            case "POST /users/v2/login/viaFacebook": {
                String identity = facebookIdentity(body);
                if (identity == null) return error(400, 122, "userAccessToken", "Unable to read the Facebook token");
                for (User u : users.values()) if (identity.equals(u.facebook)) return login(u);
                return error(400, 141, "userAccessToken", "No account is linked to this Facebook identity");
            }
            case "POST /users/v2/user/viaFacebook": {
                String identity = facebookIdentity(body);
                if (identity == null) return error(400, 122, "userAccessToken", "Unable to read the Facebook token");
                for (User u : users.values()) {
                    if (identity.equals(u.facebook) || identity.equalsIgnoreCase(StubServer.str(u.profile, "email"))) {
                        return error(409, 142, "email", "This identity already has an account");
                    }
                }
                String name = identity.split("@")[0];
                return userResponse(addUser(StubServer.object("email", identity.contains("@") ? identity : null,
                        "firstName", name.isEmpty() ? identity : name, "lastName", ""), null, identity));
            }
            case "POST /users/v2/user":
                return createUser(body);
            case "GET /users/v2/user": {
                Map<String, String> parts = new HashMap<>();
                for (String part : auth.split("\\s+")) {
                    if (part.contains("=")) parts.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
                }
                if (!parts.containsKey("auth")) {
                    return response(new JsonObject()); // an anonymous reader has an empty profile
                }
                Object[] session = sessions.get(parts.get("auth"));
                if (session == null || !session[0].equals(parts.get("gamsso"))) {
                    return error(403, 131, "auth", "The session is not valid; please sign in again");
                }
                return userResponse((User) session[1]);
            }
            case "POST /users/v2/forgotPassword": {
                User u = users.get(lower(StubServer.str(body, "email")));
                if (u == null || u.hash == null) return error(404, 120, "email", "No account uses this email address");
                System.out.println("[stub server] password reset link for " + StubServer.str(body, "email") + ": "
                        + StubServer.str(body, "url") + token());
                return response(new JsonPrimitive(true));
            }
            default:
                return error(404, 404, "", "Unknown request");
        }
    }

    private Reply createUser(JsonObject body) {
        JsonArray errors = new JsonArray();
        for (String field : new String[] {"firstName", "lastName", "email", "password", "countryCode"}) {
            String v = StubServer.str(body, field);
            if (v == null || v.trim().isEmpty()) errors.add(errorEntry(100, field, "This field is required"));
        }
        String email = StubServer.str(body, "email");
        String password = StubServer.str(body, "password");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add(errorEntry(111, "email", "Invalid email"));
        if (email != null && users.containsKey(lower(email))) errors.add(errorEntry(142, "email", "This email already has an account"));
        if (password != null) {
            if (password.length() < 8) errors.add(errorEntry(103, "password", "Too short"));
            if (!password.matches("\\w*")) errors.add(errorEntry(101, "password", "Invalid characters"));
            if (!password.matches(".*[a-z].*") || !password.matches(".*[A-Z].*")) errors.add(errorEntry(109, "password", "Needs both cases"));
            if (password.matches(".*(.)\\1{4}.*")) errors.add(errorEntry(110, "password", "Repeated character"));
        }
        JsonObject country = countries.get(StubServer.str(body, "countryCode"));
        String postal = StubServer.str(body, "postalCode");
        if (country == null && StubServer.str(body, "countryCode") != null) {
            errors.add(errorEntry(117, "countryCode", "This field is not a known country"));
        } else if (country != null && country.get("postalCodeRequired").getAsBoolean()
                && (postal == null || !postal.matches(StubServer.str(country, "postalCodeRegex")))) {
            errors.add(errorEntry(118, "postalCode", "Invalid postal code"));
        }
        if (errors.size() > 0) return Reply.json(400, StubServer.object("errors", errors));
        body.remove("password");
        return userResponse(addUser(body, password, null));
    }

    private User addUser(JsonObject profile, String password, String facebook) {
        User u = new User();
        u.appUserId = users.size() + 1;
        u.profile = profile;
        u.facebook = facebook;
        if (password != null) {
            u.salt = token();
            u.hash = hash(u.salt, password);
        }
        users.put(facebook != null && StubServer.str(profile, "email") == null ? "fb:" + facebook
                : lower(StubServer.str(profile, "email")), u);
        return u;
    }

    private Reply login(User u) {
        String cookie = token();
        String token = token();
        sessions.put(token, new Object[] {cookie, u});
        JsonArray sessionData = new JsonArray();
        sessionData.add(StubServer.object("name", "SSO_COOKIE", "value", cookie));
        return response(StubServer.object("sessionData", sessionData, "userGuid", u.guid, "appSubscriberSessionId", token(),
                "appUserId", String.valueOf(u.appUserId), "isGuSubscriber", u.subscriber, "token", token, "prizmCode", prizm(u)));
    }

    private Reply userResponse(User u) {
        JsonObject r = StubServer.object("userGuid", u.guid, "prizmCode", prizm(u), "isGuSubscriber", u.subscriber);
        for (String key : new String[] {"firstName", "lastName", "postalCode", "countryCode"}) r.add(key, u.profile.get(key));
        return response(r);
    }

    /** A stand-in segment code: the first three characters of the postal code. */
    private static String prizm(User u) {
        String postal = StubServer.str(u.profile, "postalCode");
        postal = postal == null ? "" : postal.replace(" ", "").toUpperCase(Locale.ROOT);
        return postal.substring(0, Math.min(3, postal.length()));
    }

    /** The Facebook stand-in's tokens are "fb-" followed by the identity (for example an email address). */
    private static String facebookIdentity(JsonObject body) {
        String token = StubServer.str(body, "userAccessToken");
        // Nothing is checked with Facebook. Any token that starts with the prefix and has at least
        // one more character is accepted, and the rest of it is taken as the identity.
        return token != null && token.startsWith(FACEBOOK_TOKEN_PREFIX) && token.length() > FACEBOOK_TOKEN_PREFIX.length()
                ? token.substring(FACEBOOK_TOKEN_PREFIX.length()) : null;
    }

    private static Reply response(JsonElement r) {
        return Reply.json(200, StubServer.object("response", r));
    }

    /** An error entry; onboarding sends the code as a string, user management as a number. */
    private static JsonObject errorEntry(Object code, String field, String message) {
        return StubServer.object("code", code, "field", field, "message", message);
    }

    private static Reply error(int status, Object code, String field, String message) {
        JsonArray errors = new JsonArray();
        errors.add(errorEntry(code, field, message));
        return Reply.json(status, StubServer.object("errors", errors));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String hash(String salt, String password) {
        return Base64.getEncoder().encodeToString(digest("SHA-256", salt + password));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
