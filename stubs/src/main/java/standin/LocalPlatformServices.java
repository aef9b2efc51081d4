/*
 * Not an SDK class: the small replacement, on this machine, of three platform services that are not here, started
 * with `java -cp <class path> standin.LocalPlatformServices <port> <folder>` (see the README):
 * - the drive's object storage, answering the S3 requests the drive makes, path-style (GET, PUT, PUT with
 *   x-amz-copy-source, DELETE of /<bucket>/<key>), with the objects kept as files under <folder>/<bucket>/<key>;
 * - the platform catalog's asset downloads (/rest/dmp/runtime/catalog/assets/...): a licence stand-in, it always
 *   refuses (403);
 * - the business terms manager (/btm/...), serving the library jars put in <folder>/btm/<library>.jar:
 *   /btm/libraries/default (the default library's id, the first jar's name without .jar, as text; 404 without one),
 *   /btm/libraries/<id> (its attributes as JSON: fileName, checksum (SHA-256, hex), url) and
 *   /btm/libraries/<id>/artifact (the jar).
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
        System.out.println("Platform services (drive storage, catalog, business terms manager) on 127.0.0.1:" + server.getAddress().getPort());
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
        if (decoded.startsWith("/btm/libraries/")) {
            businessTerms(exchange, decoded.substring("/btm/libraries/".length()));
            return;
        }
        File object = objectFile(decoded);
        if (object == null) {
            send(exchange, 400, "InvalidRequest", "Path-style /bucket/key expected: " + decoded);
            return;
        }
        // No Authorization header or signature is checked, unlike S3, which verifies request
        // signatures; a Range header on GET is also ignored, so the whole object is returned where
        // S3 would return only the requested bytes.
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
            // Any bucket name is accepted and its folder is made on the first PUT, unlike S3,
            // which answers NoSuchBucket for a bucket that does not exist.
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

    /** The business terms manager's answer about libraries/<request>: the default id, a library's attributes or jar. */
    private void businessTerms(HttpExchange exchange, String request) throws IOException {
        File[] jars = new File(folder, "btm").listFiles((dir, name) -> name.endsWith(".jar"));
        java.util.Arrays.sort(jars == null ? new File[0] : jars);
        String[] parts = request.split("/");
        byte[] body = null;
        if (request.equals("default")) {
            body = jars == null || jars.length == 0 ? null
                : jars[0].getName().substring(0, jars[0].getName().length() - 4).getBytes(StandardCharsets.UTF_8);
        } else if (parts.length <= 2 && !parts[0].contains("..")) {
            File jar = new File(new File(folder, "btm"), parts[0] + ".jar");
            if (jar.isFile() && parts.length == 1) {
                body = ("{\"fileName\":\"" + jar.getName() + "\",\"checksum\":\"" + sha256(Files.readAllBytes(jar.toPath()))
                    + "\",\"url\":\"libraries/" + exchange.getRequestURI().getRawPath().substring("/btm/libraries/".length())
                    + "/artifact\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            } else if (jar.isFile() && parts[1].equals("artifact")) {
                body = Files.readAllBytes(jar.toPath());
                exchange.getResponseHeaders().add("Content-Type", "application/java-archive");
            }
        }
        if (body == null) {
            body = ("No library " + request).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        exchange.getResponseBody().write(body);
    }

    /** The file of /bucket/key under the folder; null when the path names no key or leaves the folder. */
    private File objectFile(String path) throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        // A path with no key, such as /bucket or /bucket/, gets 400 here, unlike S3, where a GET
        // on a bucket lists its objects.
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

    private static String sha256(byte[] content) {
        return digest("SHA-256", content);
    }

    private static String md5(byte[] content) {
        return digest("MD5", content);
    }

    private static String digest(String algorithm, byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
