package com.example.hmo.bns;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Starts the stand-in server of stubs/ once for the test run and points the app at it.
 */
public final class StubServer {
    private static Path log;

    public static synchronized void start() throws Exception {
        if (log != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        log = Files.createTempFile("server", ".log");
        Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
        System.setProperty("bns.server", "http://127.0.0.1:" + port);
    }

    /** Stores a new reader on the device, so that its follows on the server are its own. */
    public static String signIn() {
        String key = UUID.randomUUID().toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("privatekey", key).commit();
        return key;
    }

    /** What the server printed: the opinions and reads it recorded. */
    public static String log() throws IOException {
        return Files.readString(log);
    }
}
