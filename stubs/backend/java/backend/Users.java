/*
 * Stand-in backend, accounts part: users created by sign-up and kept in memory, sign-in bound to
 * the request's session, OTPs, passwords, profile, preferences and linked devices.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class Users {

    /** A user account as the stand-in keeps it. */
    public static class User {
        public String id;
        public String email;
        public String password;
        public String mobile;
        public String name = "";
        public String languages = "";
        public String displayLanguage = "";
        public String timezone = "";
        public boolean mobileVerified;
    }

    /** Codes the app acts on (SignInFragment, SignUpFragment). */
    static final int ALREADY_EXISTS = -100;
    static final int CHOOSE_PLAN = -600;
    static final int BAD_LOGIN = -3;
    static final int BAD_INPUT = -2;

    final BackendStandIn backend;
    final Map<String, User> byLogin = new HashMap<>();
    private int userCounter = 1000;

    Users(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
        backend.route("POST", "user/signup/payment", this::signUp);
        backend.route("POST", "user/signin", r -> signIn(r, r.b("login_id"), r.b("login_key"), r.b("login_mode")));
    }

    /** The account signed up or signed in with this e-mail or mobile number, or null. */
    public synchronized User find(String login) {
        return login == null ? null : byLogin.get(login.trim().toLowerCase());
    }

    /** The user that session sid is signed in as, or null. */
    public User signedIn(String sid) {
        synchronized (backend) {
            BackendStandIn.Session s = backend.sessions.get(sid);
            return s == null ? null : s.user;
        }
    }

    /** Creates the account; the app then sends the new user to choose a plan (-600). */
    private synchronized BackendStandIn.Reply signUp(BackendStandIn.Request r) {
        String email = r.b("email");
        String password = r.b("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendStandIn.fail(BAD_INPUT, "Enter a valid email address");
        }
        if (password == null || password.length() < 4) {
            return BackendStandIn.fail(BAD_INPUT, "Password must be at least 4 characters");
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

    private BackendStandIn.Reply signIn(BackendStandIn.Request r, String login, String key, String mode) {
        User u = find(login);
        if (u == null || key == null || !key.equals(u.password)) {
            return BackendStandIn.fail(BAD_LOGIN, "Invalid email or password");
        }
        return bind(r, u);
    }

    /** Signs the request's session in as u and answers with the user's details. */
    synchronized BackendStandIn.Reply bind(BackendStandIn.Request r, User u) {
        r.session.user = u;
        return BackendStandIn.ok(userJson(u));
    }

    synchronized User create(String email, String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(++userCounter);
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        u.name = email != null ? email.substring(0, email.indexOf('@')) : mobile;
        if (email != null) {
            byLogin.put(email.toLowerCase(), u);
        }
        if (mobile != null) {
            byLogin.put(mobile, u);
        }
        return u;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", Integer.parseInt(u.id));
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phoneNumber", u.mobile);
        o.addProperty("isEmailVerified", u.email != null);
        o.addProperty("isPhoneNumberVerified", u.mobileVerified);
        o.addProperty("languages", u.languages);
        o.addProperty("status", 1);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("selected_lang_codes", u.languages);
        attributes.addProperty("displayLanguage", u.displayLanguage);
        attributes.addProperty("timezone", u.timezone);
        o.add("attributes", attributes);
        return o;
    }

    static BackendStandIn.Reply failWith(int code, String message, JsonObject details) {
        JsonObject o = com.google.gson.JsonParser.parseString(BackendStandIn.error(code, message)).getAsJsonObject();
        o.getAsJsonObject("error").add("details", details);
        return BackendStandIn.raw(o);
    }
}
