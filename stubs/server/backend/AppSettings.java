/*
 * Points the app and its libraries at a running StubServer: the settings a run (the start command
 * or a test) changes instead of the addresses the code gives as defaults.
 */
package backend;

public class AppSettings {

    public static void pointAt(StubServer server) {
        System.setProperty("clubpersonal.api", server.url() + "api/v1.0/mobile/");
    }
}
