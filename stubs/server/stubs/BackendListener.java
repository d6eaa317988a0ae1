package stubs;

import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire: starts the stand-in backend (BackendServer) once per test JVM. Its
 * threads are daemons, so it ends with the JVM.
 */
public class BackendListener extends RunListener {

    public BackendListener() {
        BackendServer.start();
    }
}
