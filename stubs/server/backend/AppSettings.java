/*
 * Points the app and its libraries at a running StubServer: the settings a run (the start command
 * or a test) changes instead of the addresses the code gives as defaults.
 */
package backend;

import org.robolectric.RuntimeEnvironment;

import ar.com.zalvafen.login.configuration.Configuration;

public class AppSettings {

    public static void pointAt(StubServer server) {
        System.setProperty("clubpersonal.api", server.url() + AppApi.PATH);
        System.setProperty("clubpersonal.rewards", server.url() + WebApi.PATH);
        System.setProperty("evdenor.push", server.url() + PushApi.PATH);

        Configuration login = Configuration.getInstance(RuntimeEnvironment.getApplication());
        login.setLoginUri(server.url() + "oauth/");
        login.setAutologinUri(server.url() + "autologin/");
        login.setOtpUri(server.url() + "otpkc/");
    }
}
