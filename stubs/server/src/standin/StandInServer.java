// Stands in for the app maker's backend (app suggestions, feedback, file and static downloads) so
// that the app can run against this machine. It is not part of the app. It serves what dataDir
// holds: suggestions/<app>/<language>.json (falling back to en.json) and files/<token>, a file or
// a folder (sent as a zip from file/get, or giving the file `name` from static/get).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String API = "/api/v1/mobile";
    private final HttpServer server;
    private final File dataDir;
    private final File feedbackFile;

    private StandInServer(HttpServer server, File dataDir, File feedbackFile) {
        this.server = server;
        this.dataDir = dataDir;
        this.feedbackFile = feedbackFile;
    }

    /** Starts serving dataDir on 127.0.0.1:port (0 picks a free port), one request at a time. */
    public static StandInServer start(int port, File dataDir, File feedbackFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(http, dataDir, feedbackFile);
        http.createContext("/", standIn::handle);
        http.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port dataDir feedbackFile. Runs until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Stand-in server on http://127.0.0.1:" + standIn.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post) {
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        }
        File files = new File(dataDir, "files");
        File file = null;
        if (path.equals(API + "/app/suggestion")) {
            File dir = new File(dataDir, "suggestions/" + name(query.get("app")));
            file = new File(dir, name(query.get("language")) + ".json");
            file = file.isFile() ? file : new File(dir, "en.json");
            if (file.isFile()) {
                send(exchange, 200, "application/json", ("{\"status\":1,\"code\":200,\"message\":\"OK\",\"data\":"
                        + new String(Files.readAllBytes(file.toPath()), UTF_8) + "}").getBytes(UTF_8));
                return;
            }
        } else if (path.equals(API + "/feedback/add") && post) {
            StringBuilder line = new StringBuilder();
            for (String field : new String[]{"app", "platform", "rating", "message", "info"}) {
                line.append(field).append('=').append(query.getOrDefault(field, "").replaceAll("\\s", " ")).append('\t');
            }
            Files.write(feedbackFile.toPath(), (line.toString().trim() + "\n").getBytes(UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "application/json", "{\"status\":1,\"code\":200,\"message\":\"OK\"}".getBytes(UTF_8));
            return;
        } else if (path.equals(API + "/file/get")) {
            file = new File(files, name(query.get("token")));
            if (file.isDirectory()) {
                send(exchange, 200, "application/zip", zip(file.toPath()));
                return;
            }
        } else if (path.equals(API + "/static/get")) {
            file = new File(new File(files, name(query.get("token"))), name(query.get("name")));
        }
        if (file != null && file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
        }
    }

    /** A plain name within its folder, or "-" (which nothing is stored under) when missing. */
    private static String name(String value) {
        return value == null || value.isEmpty() || value.startsWith(".") || value.matches(".*[/\\\\].*") ? "-" : value;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return map;
    }

    /** The folder as a zip built in memory, entries relative to it, folders before their files. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            List<Path> paths = walk.sorted().collect(Collectors.toList());
            for (Path p : paths.subList(1, paths.size())) {
                String entry = dir.relativize(p).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? entry + "/" : entry));
                if (Files.isRegularFile(p)) {
                    Files.copy(p, zip);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
