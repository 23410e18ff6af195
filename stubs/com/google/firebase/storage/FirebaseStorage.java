/*
 * Stand-in for Firebase Storage (not served by any registry reachable here): keeps each stored
 * object as a file under this machine's temporary folder, one folder a bucket, and serves the
 * stored files over HTTP on the loopback address, as the real service serves its download URLs.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    private HttpServer server;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Takes a bucket's address, such as gs://your-project-id.appspot.com.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a storage bucket address: " + fullUrl);
        }
        return new StorageReference(new File(root, fullUrl.substring("gs://".length()).replace("/", "")));
    }

    /**
     * The http URL that serves a stored file, http://localhost:port/bucket/path; the server
     * starts on a free port when a URL is first asked for.
     */
    synchronized Uri downloadUrl(File file) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::serve);
            server.start();
        }
        return Uri.parse("http://localhost:" + server.getAddress().getPort() + "/"
                + root.toURI().relativize(file.toURI()).getRawPath());
    }

    /**
     * Answers a GET with the stored bytes, and 404 for an object that is not stored.
     */
    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
