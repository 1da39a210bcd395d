/*
 * Stand-in for the app's own API (com.sylatix.clubpersonal.rest.IRest): the routes under the
 * {env} path and the user's calls, answered from StubServer's seed data.
 */
package backend;

public class AppApi {

    static void install(StubServer server) {
    }
}
