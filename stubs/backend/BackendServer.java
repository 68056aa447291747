/*
 * Stand-in for the app's backend, which can't be had here: one HTTP server on this machine that
 * serves the question bank at GET / (for http://questions.example/) and translates at
 * POST /gtr.php (for http://translate.example/gtr.php) word by word with a small glossary.
 * The app's URLs stay as they are: the JVM's http.proxyHost and http.proxyPort point them here,
 * so requests arrive with the full URL and are routed by path alone.
 * Run: java -cp target/classes backend.BackendServer [bank.json] [glossary] [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final Path DEFAULT_BANK = Paths.get("stubs/questions.json");
    /** Named source-target: it translates from es to en only. */
    public static final Path DEFAULT_GLOSSARY = Paths.get("stubs/es-en.tsv");
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final byte[] bank;
    private final String languages;
    private final Map<String, String> glossary = new HashMap<>();
    private final HttpServer server;

    public BackendServer(Path bankFile, Path glossaryFile, int port) throws IOException {
        bank = Files.readAllBytes(bankFile);
        languages = glossaryFile.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        for (String line : Files.readAllLines(glossaryFile, StandardCharsets.UTF_8)) {
            String[] pair = line.split("\t");
            if (pair.length == 2) {
                glossary.put(pair[0], pair[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points this JVM's plain HTTP requests at the server. */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 404;
        byte[] body = new byte[0];
        if (path.equals("/") && method.equals("GET")) {
            status = 200;
            body = bank;
        } else if (path.equals("/gtr.php") && method.equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            status = 400;
            if ((form.get("sl") + "-" + form.get("tl")).equals(languages) && form.containsKey("q")) {
                status = 200;
                String result = translate(form.get("q")).replace("\\", "\\\\").replace("\"", "\\\"");
                body = ("{\"result\": \"" + result + "\"}\n").getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Replaces each word the glossary knows, keeping a leading capital; the rest stays. */
    private String translate(String text) {
        Matcher word = WORD.matcher(text);
        StringBuilder translated = new StringBuilder();
        while (word.find()) {
            String found = word.group();
            String replacement = glossary.get(found.toLowerCase(Locale.ROOT));
            if (replacement == null) {
                replacement = found;
            } else if (Character.isUpperCase(found.charAt(0))) {
                replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
            }
            word.appendReplacement(translated, Matcher.quoteReplacement(replacement));
        }
        word.appendTail(translated);
        return translated.toString();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Paths.get(args[0]) : DEFAULT_BANK,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_GLOSSARY,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Listening on " + server.server.getAddress().getHostString() + ":"
                + server.server.getAddress().getPort() + "; run the app with -Dhttp.proxyHost and -Dhttp.proxyPort set to it");
    }
}
