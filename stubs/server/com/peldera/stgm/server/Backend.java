// Stand-in for the backend: HTTPS on 127.0.0.1 (key made by the build), serving the data folder stubs/server/data.
package com.peldera.stgm.server;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * GET /v5/0/&lt;appkey&gt;/&lt;cty&gt; app config, /v5/1/&lt;appkey&gt;/&lt;cty&gt; ad config (each encoded for the appkey so that
 * LocalUtils.decode reads it), /geo and /geo2 (the answer in the "geo" header, from geo.json by the caller's address;
 * none for an address it lacks), /res/... files; a /res/.../&lt;name&gt;.zip that names a folder is that folder zipped,
 * entries under "&lt;name&gt;/".
 * HTTP/1.1 on a plain server socket, one request per connection, so that header names go out as written ("geo").
 */
public class Backend implements AutoCloseable {
    private static final File DATA = new File("stubs/server/data");
    private static final char[] PASS = "changeit".toCharArray();

    private final SSLServerSocket server;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** The address the geo look-up answers for; null: the caller's own. */
    public volatile String caller;
    /** Contents served in place of a data file, by file name ("ad_config.json"); set by tests. */
    public final Map<String, String> data = new ConcurrentHashMap<>();

    public Backend() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        answer(socket);
                    } catch (Exception e) {
                        // closed, or a request broken off
                    }
                }
            }
        }, "backend");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port, the value of the SERVER_DOMAIN setting. */
    public String domain() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** From now on the path (and the paths under it) answers 500. */
    public void fail(String path) {
        failing.add(path);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void answer(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String path = URI.create(in.readLine().split(" ")[1]).getPath();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // request headers: not needed
        }
        String[] parts = path.split("/");
        boolean failed = false;
        for (String f : failing) {
            failed |= path.equals(f) || path.startsWith(f + "/");
        }
        String header = "";
        byte[] body = null;
        if (failed) {
            body = new byte[0];
        } else if (path.equals("/geo") || path.equals("/geo2")) {
            String ip = caller != null ? caller : socket.getInetAddress().getHostAddress();
            JSONObject table = new JSONObject(data.containsKey("geo.json") ? data.get("geo.json") : read(new File(DATA, "geo.json")));
            JSONObject geo = table.has(ip) ? table.getJSONObject(ip) : table.optJSONObject("*");
            header = geo == null ? "" : "geo: " + geo.put("ip", ip) + "\r\n";
            body = new byte[0];
        } else if (parts.length == 5 && parts[1].equals("v5") && (parts[2].equals("0") || parts[2].equals("1"))) {
            String name = parts[2].equals("0") ? "app_config.json" : "ad_config.json";
            body = encode(data.containsKey(name) ? data.get(name) : read(new File(DATA, name)), parts[3]);
        } else if (path.startsWith("/res/")) {
            File file = new File(DATA, path);
            File folder = new File(DATA, path.replaceAll("\\.zip$", ""));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : path.endsWith(".zip") && folder.isDirectory() ? zip(folder) : null;
        }
        String status = failed ? "500 Server Error" : body == null ? "404 Not Found" : "200 OK";
        body = body == null ? new byte[0] : body;
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + header + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The inverse of LocalUtils.decode: Base64, then XOR with the appkey. */
    private static byte[] encode(String json, String appkey) {
        byte[] bytes = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        byte[] key = appkey.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return bytes;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
