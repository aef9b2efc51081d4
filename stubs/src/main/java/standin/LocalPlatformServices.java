/*
 * Not an SDK class: the small replacement, on this machine, of two platform services that are not here, started
 * with `java -cp <class path> standin.LocalPlatformServices <port> <folder>` (see the README):
 * - the drive's object storage, answering the S3 requests the drive makes, path-style (GET, PUT, PUT with
 *   x-amz-copy-source, DELETE of /<bucket>/<key>), with the objects kept as files under <folder>/<bucket>/<key>;
 * - the platform catalog's asset downloads (/rest/dmp/runtime/catalog/assets/...): a licence stand-in, it always
 *   refuses (403).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;

public class LocalPlatformServices {

    private final File folder;

    private LocalPlatformServices(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        LocalPlatformServices services = new LocalPlatformServices(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                services.handle(exchange);
            } catch (RuntimeException e) {
                services.send(exchange, 500, "InternalError", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Platform services (drive storage, catalog) on 127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        System.out.println(exchange.getRequestMethod() + " " + path);
        if (path.startsWith("/rest/dmp/runtime/catalog/assets/")) {
            byte[] body = "licence refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            return;
        }
        String decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        File object = objectFile(decoded);
        if (object == null) {
            send(exchange, 400, "InvalidRequest", "Path-style /bucket/key expected: " + decoded);
            return;
        }
        String method = exchange.getRequestMethod();
        if (method.equals("GET") || method.equals("HEAD")) {
            if (!object.isFile()) {
                send(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            byte[] content = Files.readAllBytes(object.toPath());
            exchange.getResponseHeaders().add("ETag", "\"" + md5(content) + "\"");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().add("Last-Modified",
                java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    java.time.ZonedDateTime.ofInstant(Instant.ofEpochMilli(object.lastModified()), java.time.ZoneOffset.UTC)));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(content.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, content.length);
                exchange.getResponseBody().write(content);
            }
        } else if (method.equals("PUT")) {
            String copySource = exchange.getRequestHeaders().getFirst("x-amz-copy-source");
            object.getParentFile().mkdirs();
            if (copySource != null) {
                File source = objectFile(URLDecoder.decode(copySource.startsWith("/") ? copySource : "/" + copySource, "UTF-8"));
                if (source == null || !source.isFile()) {
                    send(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                Files.copy(source.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><LastModified>" + Instant.now()
                    + "</LastModified><ETag>\"" + md5(Files.readAllBytes(object.toPath())) + "\"</ETag></CopyObjectResult>")
                    .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/xml");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            byte[] content;
            try (InputStream in = exchange.getRequestBody()) {
                content = in.readAllBytes();
            }
            Files.write(object.toPath(), content);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(content) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("DELETE")) {
            Files.deleteIfExists(object.toPath());
            exchange.sendResponseHeaders(204, -1);
        } else {
            send(exchange, 405, "MethodNotAllowed", method + " is not answered here.");
        }
    }

    /** The file of /bucket/key under the folder; null when the path names no key or leaves the folder. */
    private File objectFile(String path) throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        if (slash <= 0 || slash == p.length() - 1) {
            return null;
        }
        File file = new File(folder, p);
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
    }

    private void send(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
            + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
