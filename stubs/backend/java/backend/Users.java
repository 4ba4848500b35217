/*
 * Stand-in backend, accounts part: users created by sign-up and kept in memory.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

public class Users {

    /** A user account as the stand-in keeps it. */
    public static class User {
        public String id;
        public String email;
        public String password;
    }

    final BackendStandIn backend;
    final Map<String, User> byLogin = new HashMap<>();

    Users(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
    }
}
