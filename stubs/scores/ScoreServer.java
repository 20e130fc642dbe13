// A plain stand-in for the game's score server (http://api.scores.example/api/), which can't be
// had here. It keeps the scores it is sent in memory, apart per source, and answers the three
// calls that Var makes. The game reaches it as its HTTP proxy:
//   java stubs/scores/ScoreServer.java PORT
//   ... -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScoreServer {

    private record Score(String name, int score, String date, String uid) {}

    private final Map<String, List<Score>> sources = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1 at the given port, 0 for any free one. */
    public static HttpServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/sendScore.php", e -> answer(e, scores.send(query(e))));
        server.createContext("/api/getGameScoreboard.php", e -> answer(e, scores.board(query(e))));
        server.createContext("/api/getMyScore.php", e -> answer(e, scores.myScore(query(e))));
        server.start();
        return server;
    }

    private String send(Map<String, String> query) {
        String date = new SimpleDateFormat("dd.MM.yy").format(new Date());
        scores(query).add(new Score(query.get("name"), Integer.parseInt(query.get("score")), date, query.get("uid")));
        return board(query);
    }

    private String board(Map<String, String> query) {
        StringBuilder xml = new StringBuilder("<scoreboard>");
        best(query).stream().limit(Integer.parseInt(query.getOrDefault("returned", "10")))
                .forEach(s -> xml.append("<entry>").append(fields(s)).append("</entry>"));
        return xml.append("</scoreboard>").toString();
    }

    private String myScore(Map<String, String> query) {
        List<Score> best = best(query);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><myscore>");
        best.stream().filter(s -> Objects.equals(s.uid(), query.get("uid"))).findFirst().ifPresent(mine -> xml
                .append("<entry><position>").append(best.stream().filter(s -> s.score() > mine.score()).count() + 1)
                .append("</position>").append(fields(mine)).append("</entry>"));
        return xml.append("</myscore>").toString();
    }

    private List<Score> scores(Map<String, String> query) {
        return sources.computeIfAbsent(query.get("source"), source -> new ArrayList<>());
    }

    /** The source's scores, highest first. */
    private List<Score> best(Map<String, String> query) {
        List<Score> best = new ArrayList<>(scores(query));
        best.sort(Comparator.comparingInt(Score::score).reversed());
        return best;
    }

    private static String fields(Score s) {
        return "<name>" + s.name() + "</name><score>" + s.score() + "</score><date>" + s.date() + "</date>";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
