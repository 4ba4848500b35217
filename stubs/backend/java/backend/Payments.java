/*
 * Stand-in backend, payments part.
 */
package backend;

public class Payments {

    final BackendStandIn backend;

    Payments(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
    }
}
