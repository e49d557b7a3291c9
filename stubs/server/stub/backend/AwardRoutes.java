package stub.backend;

/**
 * Part of the backend stand-in: the routes of this area of the app.
 */
class AwardRoutes {

    static void register(final Backend backend) {
    }
}
