/*
 * Stand-in for the language list and translation service that the app reads from the strings
 * langxml and translation_url, which can't be had here. It serves stubs/stubserver/languages.xml
 * and translates word by word from the table stubs/stubserver/words.txt, keeping unknown words.
 * Run it from the project root: java stubs/stubserver/StubServer.java
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    public static final int PORT = 8089;
    private static final Path DIR = Path.of("stubs", "stubserver");

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://localhost:" + PORT);
    }

    public static HttpServer start() throws IOException {
        byte[] languages = Files.readAllBytes(DIR.resolve("languages.xml"));
        // "langpair word" -> translation
        Map<String, String> words = new HashMap<>();
        for (String line : Files.readAllLines(DIR.resolve("words.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3)
                words.put(f[0] + " " + f[1], f[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/languages.xml", ex -> send(ex, "text/xml", languages));
        server.createContext("/translate", ex -> {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String param : (raw == null ? "" : raw).split("&")) {
                String[] kv = param.split("=", 2);
                if (kv.length == 2)
                    query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String pair = query.getOrDefault("langpair", "");
            StringBuilder out = new StringBuilder();
            for (String word : query.getOrDefault("q", "").trim().split("\\s+")) {
                if (out.length() > 0)
                    out.append(' ');
                out.append(words.getOrDefault(pair + " " + word.toLowerCase(), word));
            }
            String json = "{\"responseData\": {\"translatedText\": \"" + escape(out.toString())
                + "\"}, \"responseStatus\": 200}";
            send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.toString();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
