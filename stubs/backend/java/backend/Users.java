/*
 * Stand-in backend, accounts part: users created by sign-up and kept in memory, sign-in bound to
 * the request's session, OTPs (the last code per e-mail or mobile number can be read by tests,
 * as no SMS can be), passwords, profile, preferences, linked devices and offers.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;


public class Users {

    /** A user account as the stand-in keeps it. */
    public static class User {
        public String id;
        public String email;
        public String password;
        public String mobile;
        public String name = "";
        public boolean emailVerified;
        public boolean mobileVerified;
        /** Preferences: selected_lang_codes, display_lang_code, timezone, videoQuality, ... */
        public final JsonObject attributes = new JsonObject();
        /** Linked devices: box id to device id. */
        public final Map<String, Integer> devices = new LinkedHashMap<>();
    }

    /** An OTP issued for an e-mail address or mobile number. */
    static class Otp {
        String identifier;
        String context;
        String code;
        int referenceId;
        int resends;
    }

    /** Codes that the app acts on (SignInFragment, SignUpFragment, MenuFragment). */
    static final int TOO_MANY_DEVICES = 101;
    static final int ALREADY_EXISTS = -100;
    static final int CHOOSE_PLAN = -600;
    static final int MOBILE_NOT_VERIFIED = -605;
    static final int NO_SOCIAL_ACCOUNT = -1000;
    /** Codes of the stand-in's own. */
    static final int INVALID = 400;
    static final int PAYMENT_DECLINED = 402;
    static final int WRONG_SECRET = 403;
    static final int NOT_FOUND = 404;
    static final int LIMIT_REACHED = 429;
    static final int NOT_SIGNED_IN = 440;

    final BackendStandIn backend;
    final Map<String, User> byLogin = new HashMap<>();
    private final Map<String, User> bySocial = new HashMap<>();
    private final Map<String, Otp> otpByIdentifier = new HashMap<>();
    private final Map<Integer, Otp> otpByReference = new HashMap<>();
    /** Users refused for too many devices, by session id, so the app can list and delink. */
    private final Map<String, User> pending = new HashMap<>();
    /** Preferences of sessions with no user signed in. */
    private final Map<String, JsonObject> guestPrefs = new HashMap<>();
    private final Set<String> paidSignUps = new HashSet<>();
    private final Random random = new Random();
    private int userCounter = 1000;
    private int referenceCounter = 5000;

    Users(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
        backend.route("POST", "user/signup/payment", this::signUp);
        backend.route("POST", "user/signup/payment/complete", this::signUpComplete);
        backend.route("POST", "user/signup/social", this::socialSignUp);
        backend.route("POST", "user/signup/otp", this::otpSignUp);
        backend.route("POST", "user/signin", this::signIn);
        backend.route("POST", "user/signin/social", r -> r.b("login_key") != null ? signIn(r) : socialSignIn(r));
        backend.route("POST", "user/signin/enc", r -> encrypted(r, this::signIn));
        backend.route("POST", "user/signin/social/enc", r -> encrypted(r,
                q -> "signup/v1".equals(q.b("request")) ? socialSignUp(q) : socialSignIn(q)));
        backend.route("POST", "user/otp/generate", this::generateOtp);
        backend.route("POST", "user/otp/resend", this::resendOtp);
        backend.route("POST", "user/otp/verify", r -> verifyOtp(r, r.b("identifier"), false));
        backend.route("POST", "user/otp/verify/email", r -> verifyOtp(r, r.b("email"), true));
        backend.route("POST", "user/otp/verify/mobile", r -> verifyOtp(r, r.b("mobile"), true));
        backend.route("POST", "user/password/update", this::resetPassword);
        backend.route("POST", "user/password/change", this::changePassword);
        backend.route("GET", "user/info", r -> signedIn(r, u -> BackendStandIn.ok(userJson(u))));
        backend.route("POST", "user/logout", r -> signedIn(r, u -> {
            u.devices.remove(r.session.boxId);
            r.session.user = null;
            return message("You have been signed out");
        }));
        backend.route("POST", "user/preferences", this::updatePreferences);
        backend.route("POST", "user/preferences/display", this::updatePreferences);
        backend.route("GET", "user/devices", this::linkedDevices);
        backend.route("POST", "user/device/delink", this::delink);
        backend.route("GET", "user/offer", this::offer);
    }

    /** The account signed up or signed in with this e-mail or mobile number, or null. */
    public synchronized User find(String login) {
        return login == null ? null : byLogin.get(key(login));
    }

    /** The user that session sid is signed in as, or null. */
    public User signedIn(String sid) {
        synchronized (backend) {
            BackendStandIn.Session s = backend.sessions.get(sid);
            return s == null ? null : s.user;
        }
    }

    /** The last OTP sent to this e-mail address or mobile number (no SMS or mail can be read here). */
    public synchronized String lastOtp(String identifier) {
        Otp otp = otpByIdentifier.get(key(identifier));
        return otp == null ? null : otp.code;
    }

    /** Lets the payment of sign-up referenceId go through, as a settled payment would. */
    public synchronized void markSignUpPaid(String referenceId) {
        paidSignUps.add(referenceId);
    }

    /**
     * The form an e-mail or mobile number is kept under. A number sent with the calling code of the
     * client's country (as the forgot-password screen sends it) is the account's number without it.
     */
    private String key(String login) {
        String k = login.trim().toLowerCase();
        for (JsonElement c : backend.json("countries.json").getAsJsonArray()) {
            String isd = c.getAsJsonObject().get("isdCode").getAsString();
            if (c.getAsJsonObject().get("code").getAsString().equals(backend.clientCountry)
                    && k.matches("[0-9]+") && k.startsWith(isd) && byLogin.containsKey(k.substring(isd.length()))) {
                return k.substring(isd.length());
            }
        }
        return k;
    }

    private JsonObject data(String name) {
        return backend.json(name).getAsJsonObject();
    }

    // ---- sign-up ----

    /** Creates the account; the app then sends the new user to choose a plan (-600). */
    private synchronized BackendStandIn.Reply signUp(BackendStandIn.Request r) {
        String email = r.b("email");
        String password = r.b("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendStandIn.fail(INVALID, "Enter a valid email address");
        }
        if (password == null || password.length() < 4) {
            return BackendStandIn.fail(INVALID, "Password must be at least 4 characters");
        }
        if (find(email) != null) {
            return BackendStandIn.fail(ALREADY_EXISTS, "An account with this email already exists");
        }
        User u = create(email, null, password);
        JsonObject details = new JsonObject();
        details.addProperty("referenceId", u.id);
        details.addProperty("description", "Choose a plan to start watching");
        return failWith(CHOOSE_PLAN, "Account created. Choose a plan to continue", details);
    }

    /** Pays for the plan of a sign-up and signs the new user in; payments are declined unless marked paid. */
    private synchronized BackendStandIn.Reply signUpComplete(BackendStandIn.Request r) {
        String ref = r.b("reference_key") != null ? r.b("reference_key") : r.b("reference_id");
        User u = ref == null ? null : byId(ref);
        if (u == null) {
            return BackendStandIn.fail(NOT_FOUND, "Unknown sign-up reference");
        }
        if (!paidSignUps.remove(ref)) {
            return BackendStandIn.fail(PAYMENT_DECLINED, "Your payment was declined");
        }
        BackendStandIn.Reply login = bind(r, u);
        if (login.body.contains("\"status\":false")) {
            return login;
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Welcome! Your account is ready");
        o.addProperty("subscriptionMessage", "Your payment was received");
        o.add("loginResponse", userJson(u));
        return BackendStandIn.ok(o);
    }

    private synchronized BackendStandIn.Reply socialSignUp(BackendStandIn.Request r) {
        JsonElement other = r.body.get("other_login");
        if (other == null || !other.isJsonObject() || other.getAsJsonObject().size() != 1) {
            return BackendStandIn.fail(INVALID, "A Google, Facebook or Twitter login is required");
        }
        Map.Entry<String, JsonElement> login = other.getAsJsonObject().entrySet().iterator().next();
        String email = r.b("email");
        User u = find(email != null ? email : r.b("mobile"));
        if (u == null) {
            u = create(email, r.b("mobile"), null);
            if (r.b("userName") != null && !r.b("userName").isEmpty()) {
                u.name = r.b("userName");
            }
        }
        bySocial.put(login.getKey() + ":" + login.getValue().getAsString(), u);
        return bind(r, u);
    }

    /** Signs up (or in) the owner of the identifier that an OTP was sent to, once the code is right. */
    private synchronized BackendStandIn.Reply otpSignUp(BackendStandIn.Request r) {
        Otp otp = otpByReference.get(parseInt(r.b("reference_id")));
        if (otp == null) {
            return BackendStandIn.fail(NOT_FOUND, "Request a new code");
        }
        BackendStandIn.Reply wrong = check(otp.identifier, r.b("otp"));
        if (wrong != null) {
            return wrong;
        }
        User u = find(otp.identifier);
        if (u == null) {
            boolean email = otp.identifier.contains("@");
            u = create(email ? otp.identifier : null, email ? null : otp.identifier, null);
        }
        verified(u, otp.identifier);
        return bind(r, u);
    }

    public synchronized User create(String email, String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(++userCounter);
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        u.name = email != null ? email.substring(0, email.indexOf('@')) : mobile;
        if (email != null) {
            byLogin.put(key(email), u);
        }
        if (mobile != null) {
            byLogin.put(key(mobile), u);
        }
        return u;
    }

    private User byId(String id) {
        return byLogin.values().stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    // ---- sign-in ----

    /** login_mode 1 signs in with a password, 2 with an OTP sent to login_id. */
    private synchronized BackendStandIn.Reply signIn(BackendStandIn.Request r) {
        String login = r.b("login_id");
        User u = find(login);
        if ("2".equals(r.b("login_mode"))) {
            BackendStandIn.Reply wrong = u == null ? BackendStandIn.fail(NOT_FOUND, "No account uses " + login)
                    : check(login, r.b("login_key"));
            if (wrong != null) {
                return wrong;
            }
            verified(u, login);
        } else if (u == null || u.password == null || !u.password.equals(r.b("login_key"))) {
            return BackendStandIn.fail(WRONG_SECRET, "Invalid email or password");
        } else if (key(login).equals(u.mobile) && !u.mobileVerified) {
            return BackendStandIn.fail(MOBILE_NOT_VERIFIED, "Verify your mobile number to sign in");
        }
        return bind(r, u);
    }

    private synchronized BackendStandIn.Reply socialSignIn(BackendStandIn.Request r) {
        User u = bySocial.get(r.b("login_type") + ":" + r.b("login_id"));
        if (u == null) {
            return BackendStandIn.fail(NO_SOCIAL_ACCOUNT, "No account is linked to this " + r.b("login_type") + " login");
        }
        return bind(r, u);
    }

    /** Signs the request's session in as u (on a new device only within the device limit). */
    synchronized BackendStandIn.Reply bind(BackendStandIn.Request r, User u) {
        String box = r.session.boxId;
        if (!u.devices.containsKey(box)) {
            if (u.devices.size() >= data("users.json").get("maxDevices").getAsInt()) {
                pending.put(r.session.id, u);
                return BackendStandIn.fail(TOO_MANY_DEVICES, "You are signed in on too many devices. Remove one to continue");
            }
            u.devices.put(box, u.devices.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
        }
        pending.remove(r.session.id);
        r.session.user = u;
        return BackendStandIn.ok(userJson(u));
    }

    /** Body {"data": cipher text, "metadata": cipher text}; answers {"data": the envelope, encrypted}. */
    private BackendStandIn.Reply encrypted(BackendStandIn.Request r, Function<BackendStandIn.Request, BackendStandIn.Reply> h) {
        for (String iv : Catalog.IVS) {
            String data = Catalog.crypt(r.b("data"), false, iv);
            String metadata = Catalog.crypt(r.b("metadata"), false, iv);
            if (data != null && metadata != null) {
                BackendStandIn.Request plain = new BackendStandIn.Request(r.method, r.path);
                plain.session = r.session;
                plain.body = JsonParser.parseString(data).getAsJsonObject();
                JsonParser.parseString(metadata).getAsJsonObject().entrySet().forEach(e -> plain.body.add(e.getKey(), e.getValue()));
                JsonObject o = new JsonObject();
                o.addProperty("data", Catalog.crypt(h.apply(plain).body, true, iv));
                return BackendStandIn.raw(o);
            }
        }
        return BackendStandIn.fail(INVALID, "The request could not be decrypted");
    }

    // ---- OTP and passwords ----

    /** Issues a code for {email|mobile, context}; sign-up codes need a new identifier, forgot/login codes an account. */
    private synchronized BackendStandIn.Reply generateOtp(BackendStandIn.Request r) {
        String identifier = r.b("mobile") != null ? r.b("mobile") : r.b("email");
        String context = r.b("context") == null ? "" : r.b("context").toLowerCase();
        if (identifier == null || identifier.trim().isEmpty()) {
            return BackendStandIn.fail(INVALID, "Enter your email or mobile number");
        }
        User u = find(identifier);
        if (context.contains("signup") && u != null) {
            return BackendStandIn.fail(ALREADY_EXISTS, "An account with " + identifier + " already exists");
        }
        if ((context.contains("forgot") || context.contains("login") || context.contains("signin")) && u == null) {
            return BackendStandIn.fail(NOT_FOUND, "No account uses " + identifier);
        }
        Otp otp = new Otp();
        otp.identifier = key(identifier);
        otp.context = context;
        otp.referenceId = ++referenceCounter;
        otp.code = newCode();
        otpByIdentifier.put(otp.identifier, otp);
        otpByReference.put(otp.referenceId, otp);
        JsonObject o = new JsonObject();
        o.addProperty("message", "A code was sent to " + identifier);
        o.addProperty("referenceId", otp.referenceId);
        return BackendStandIn.ok(o);
    }

    private synchronized BackendStandIn.Reply resendOtp(BackendStandIn.Request r) {
        Otp otp = otpByReference.get(parseInt(r.b("reference_id")));
        if (otp == null || otpByIdentifier.get(otp.identifier) != otp) {
            return BackendStandIn.fail(NOT_FOUND, "Request a new code");
        }
        int limit = Integer.parseInt(data("config.json").getAsJsonObject("configs").get("resendOtpLimit").getAsString());
        if (otp.resends >= limit) {
            return BackendStandIn.fail(LIMIT_REACHED, "You have reached the resend limit. Try again later");
        }
        otp.resends++;
        otp.code = newCode();
        return message("A new code was sent to " + otp.identifier);
    }

    /** Checks a code; marks the e-mail or mobile number verified. The code stays valid for a reset unless consume. */
    private synchronized BackendStandIn.Reply verifyOtp(BackendStandIn.Request r, String identifier, boolean consume) {
        BackendStandIn.Reply wrong = identifier == null ? BackendStandIn.fail(INVALID, "Enter your email or mobile number")
                : check(identifier, r.b("otp"));
        if (wrong != null) {
            return wrong;
        }
        User u = find(identifier) != null ? find(identifier) : r.session.user != null ? r.session.user : pending.get(r.session.id);
        if (u != null) {
            if (find(identifier) == null) {
                // A new mobile number for the signed-in user.
                u.mobile = key(identifier);
                byLogin.put(u.mobile, u);
            }
            verified(u, identifier);
        }
        if (consume) {
            otpByIdentifier.remove(key(identifier));
        }
        return message("Verified");
    }

    /** Forgot password: sets a new password once the OTP sent to the e-mail or mobile number is right. */
    private synchronized BackendStandIn.Reply resetPassword(BackendStandIn.Request r) {
        String identifier = r.b("mobile") != null ? r.b("mobile") : r.b("email");
        User u = find(identifier);
        if (u == null) {
            return BackendStandIn.fail(NOT_FOUND, "No account uses " + identifier);
        }
        BackendStandIn.Reply wrong = check(identifier, r.b("otp"));
        if (wrong != null) {
            return wrong;
        }
        if (r.b("password") == null || r.b("password").length() < 4) {
            return BackendStandIn.fail(INVALID, "Password must be at least 4 characters");
        }
        otpByIdentifier.remove(key(identifier));
        u.password = r.b("password");
        return message("Your password has been reset");
    }

    private synchronized BackendStandIn.Reply changePassword(BackendStandIn.Request r) {
        return signedIn(r, u -> {
            String identifier = r.b("mobile") != null ? r.b("mobile") : r.b("email");
            // The app's account menu sends an empty e-mail: the session names the user then.
            if (identifier != null && !identifier.isEmpty() && find(identifier) != u) {
                return BackendStandIn.fail(INVALID, "This is not your account");
            }
            if (u.password != null && !u.password.equals(r.b("oldPassword"))) {
                return BackendStandIn.fail(WRONG_SECRET, "Your current password is incorrect");
            }
            if (r.b("newPassword") == null || r.b("newPassword").length() < 4) {
                return BackendStandIn.fail(INVALID, "Password must be at least 4 characters");
            }
            u.password = r.b("newPassword");
            return message("Your password has been changed");
        });
    }

    /** null when code is the last one sent to identifier, else the error. */
    private BackendStandIn.Reply check(String identifier, String code) {
        Otp otp = otpByIdentifier.get(key(identifier));
        if (otp == null) {
            return BackendStandIn.fail(NOT_FOUND, "Request a new code");
        }
        return otp.code.equals(code) ? null : BackendStandIn.fail(WRONG_SECRET, "The code you entered is incorrect");
    }

    private void verified(User u, String identifier) {
        if (key(identifier).equals(u.mobile)) {
            u.mobileVerified = true;
        } else {
            u.emailVerified = true;
        }
    }

    /** A code of maxOTPLength digits with no leading zero (the app sends codes as ints). */
    private String newCode() {
        int length = Integer.parseInt(data("config.json").getAsJsonObject("configs").get("maxOTPLength").getAsString());
        int low = (int) Math.pow(10, length - 1);
        return String.valueOf(low + random.nextInt(9 * low));
    }

    // ---- profile, preferences, devices, offers ----

    /** Stores every key sent; content languages must be ones the config offers, a time zone a real one. */
    private synchronized BackendStandIn.Reply updatePreferences(BackendStandIn.Request r) {
        JsonElement langs = r.body.get("selected_lang_codes");
        if (langs != null) {
            Set<String> offered = new HashSet<>();
            data("config.json").getAsJsonArray("contentLanguages").forEach(l -> offered.add(l.getAsJsonObject().get("code").getAsString()));
            for (String code : langs.getAsString().split(",")) {
                if (!code.isEmpty() && !offered.contains(code.trim())) {
                    return BackendStandIn.fail(INVALID, "Unknown language " + code);
                }
            }
        }
        JsonElement tz = r.body.get("timezone");
        if (tz != null && !ZoneId.getAvailableZoneIds().contains(tz.getAsString())) {
            return BackendStandIn.fail(INVALID, "Unknown time zone " + tz.getAsString());
        }
        JsonObject target = r.session.user != null ? r.session.user.attributes
                : guestPrefs.computeIfAbsent(r.session.id, k -> new JsonObject());
        r.body.entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
        return message("Your preferences have been saved");
    }

    private synchronized BackendStandIn.Reply linkedDevices(BackendStandIn.Request r) {
        User u = r.session.user != null ? r.session.user : pending.get(r.session.id);
        if (u == null) {
            return BackendStandIn.fail(NOT_SIGNED_IN, "Please sign in to continue");
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        u.devices.forEach((box, id) -> {
            JsonObject d = new JsonObject();
            d.addProperty("boxId", box);
            d.addProperty("deviceId", id);
            list.add(d);
        });
        return BackendStandIn.ok(list);
    }

    /** Removes a device {box_id, device_type} from the user's devices and signs that device out. */
    private BackendStandIn.Reply delink(BackendStandIn.Request r) {
        synchronized (backend) {
            synchronized (this) {
                User u = r.session.user != null ? r.session.user : pending.get(r.session.id);
                if (u == null) {
                    return BackendStandIn.fail(NOT_SIGNED_IN, "Please sign in to continue");
                }
                if (u.devices.remove(r.b("box_id")) == null) {
                    return BackendStandIn.fail(NOT_FOUND, "No such device");
                }
                backend.sessions.values().stream().filter(s -> s.user == u && s.boxId.equals(r.b("box_id")))
                        .forEach(s -> s.user = null);
                return message("The device has been removed");
            }
        }
    }

    private BackendStandIn.Reply offer(BackendStandIn.Request r) {
        JsonElement offer = r.q("offerId") == null ? null : data("offers.json").get(r.q("offerId"));
        if (offer == null) {
            JsonObject details = new JsonObject();
            details.addProperty("errorTargetPath", "packages");
            return failWith(NOT_FOUND, "This offer is not available", details);
        }
        JsonObject o = new JsonObject();
        o.add("offerDetails", offer);
        return BackendStandIn.ok(o);
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", Integer.parseInt(u.id));
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phoneNumber", u.mobile);
        o.addProperty("isEmailVerified", u.emailVerified);
        o.addProperty("isPhoneNumberVerified", u.mobileVerified);
        o.add("languages", u.attributes.get("selected_lang_codes"));
        o.addProperty("status", 1);
        o.add("attributes", u.attributes.deepCopy());
        return o;
    }

    private BackendStandIn.Reply signedIn(BackendStandIn.Request r, Function<User, BackendStandIn.Reply> h) {
        return r.session.user == null ? BackendStandIn.fail(NOT_SIGNED_IN, "Please sign in to continue") : h.apply(r.session.user);
    }

    private static BackendStandIn.Reply message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return BackendStandIn.ok(o);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    static BackendStandIn.Reply failWith(int code, String message, JsonObject details) {
        JsonObject o = JsonParser.parseString(BackendStandIn.error(code, message)).getAsJsonObject();
        o.getAsJsonObject("error").add("details", details);
        return BackendStandIn.raw(o);
    }
}
