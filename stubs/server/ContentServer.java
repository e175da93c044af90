// Stand-in for the app's content server, which can't be had here: serves the theme categories,
// the themes of a category, the trending themes, the song categories, the songs of a category and
// all their files from catalogue.txt and the files of its data folder, computing each file's size
// and URL itself. Start: java stubs/server/ContentServer.java PORT DATA_DIR
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ContentServer {

    final File dataDir;
    final List<String[]> entries = new ArrayList<>();

    ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "catalogue.txt").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line.split("\\|", -1));
            }
        }
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        ContentServer content = new ContentServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", content::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("cat=") ? query.substring(4) : "";
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        byte[] body;
        String type = "application/json";
        if (path.equals("/categories")) {
            body = json("{\"status\":\"ok\",\"categories\":" + list("category", null, base)
                    + ",\"Trending\":" + list("theme", "trending", base) + "}");
        } else if (path.equals("/themes")) {
            body = json("{\"data\":" + list("theme", id, base) + "}");
        } else if (path.equals("/songcategories")) {
            body = json("{\"categories\":" + list("songcategory", null, base) + "}");
        } else if (path.equals("/songs")) {
            String songs = list("song", id, base);
            body = json("{\"total\":" + (songs.length() <= 2 ? 0 : songs.split("\\},\\{").length) + ",\"songs\":" + songs + "}");
        } else if (path.startsWith("/files/") && file(path.substring(7)).isFile()) {
            body = Files.readAllBytes(file(path.substring(7)).toPath());
            type = "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    File file(String name) {
        return new File(dataDir, new File(name).getName());
    }

    static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The entries of one kind as a JSON array; filter is a category id, or "trending" for themes.
     */
    String list(String kind, String filter, String base) {
        StringBuilder out = new StringBuilder("[");
        for (String[] e : entries) {
            if (!e[0].equals(kind) || (filter != null && !(filter.equals("trending") ? e[10].equals("trending") : e[1].equals(filter)))) {
                continue;
            }
            out.append(out.length() > 1 ? "," : "");
            if (kind.equals("category") || kind.equals("songcategory")) {
                out.append("{\"id\":").append(quote(e[1])).append(",\"name\":").append(quote(e[2])).append("}");
            } else if (kind.equals("song")) {
                out.append("{\"id\":").append(quote(e[2])).append(",\"name\":").append(quote(e[3]))
                        .append(",\"url\":").append(quote(base + e[4])).append("}");
            } else {
                out.append("{\"id\":").append(quote(e[2])).append(",\"name\":").append(quote(e[3]))
                        .append(",\"category\":").append(quote(categoryName(e[1])))
                        .append(",\"sound_name\":").append(quote(e[4])).append(",\"sound_url\":").append(quote(base + e[4]))
                        .append(",\"sound_size\":").append(file(e[4]).length())
                        .append(",\"anim_name\":").append(quote(e[5])).append(",\"anim_url\":").append(quote(base + e[5]))
                        .append(",\"anim_size\":").append(file(e[5]).length())
                        .append(",\"thumb_name\":").append(quote(e[6])).append(",\"thumb_url\":").append(quote(base + e[6]))
                        .append(",\"thumb_size\":").append(quote(String.valueOf(file(e[6]).length())))
                        .append(",\"version\":").append(quote(e[7])).append(",\"premium\":").append(quote(e[8]))
                        .append(",\"downloads\":").append(quote(e[9])).append("}");
            }
        }
        return out.append("]").toString();
    }

    String categoryName(String id) {
        for (String[] e : entries) {
            if (e[0].equals("category") && e[1].equals(id)) {
                return e[2];
            }
        }
        return "";
    }
}
