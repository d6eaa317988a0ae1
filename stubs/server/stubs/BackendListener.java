package stubs;

import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire: starts the stand-in backend (BackendServer) once per test JVM. Its
 * threads are daemons, so it ends with the JVM.
 */
public class BackendListener extends RunListener {

    public BackendListener() throws java.io.IOException {
        BackendServer.start();
        // One request now sets up the JDK's TLS classes before Robolectric puts Conscrypt first
        // among the security providers; set up under Conscrypt they fail.
        new java.net.URL("https://localhost/api/v2/ajuda/").openStream().close();
    }
}
