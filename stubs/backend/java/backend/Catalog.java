/*
 * Stand-in backend, catalog part.
 */
package backend;

public class Catalog {

    final BackendStandIn backend;

    Catalog(BackendStandIn backend) {
        this.backend = backend;
    }

    void register() {
    }
}
