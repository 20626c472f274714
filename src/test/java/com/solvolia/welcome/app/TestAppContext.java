package com.solvolia.welcome.app;

import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.IOException;

import school.SchoolServer;

/**
 * The application under Robolectric: the real AppContext with SoLoader in test mode (no native
 * libraries here). Unless welcome.host names a running server, each test gets the stand-in
 * school server afresh from its data file, on the same port, and the settings point at it.
 */
public class TestAppContext extends AppContext {
    public static SchoolServer server;

    @Override
    public void onCreate() {
        if (server != null || System.getProperty("welcome.host") == null) {
            int port = 0;
            if (server != null) {
                port = server.getPort();
                server.stop();
            }
            try {
                startServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("welcome.host", "127.0.0.1:" + server.getPort());
            System.setProperty("welcome.portal", "http://127.0.0.1:" + server.getPort());
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** Starts the stand-in server afresh from its data file, on the port (0: any). */
    public static void startServer(int port) throws IOException {
        server = new SchoolServer(port, new File("stubs/school.json"), new File("stubs/www"));
    }
}
