// Stand-in for the log service (a server that can't be had here), JDK only: java stubs/LogStoreServer.java PORT
// On 127.0.0.1 it takes what LOGClient posts, prints project, store and each log's fields, and answers 200.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogStoreServer {
    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|[{}]");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u(....)|.)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/logstores/", LogStoreServer::store);
        server.start();
        System.out.println("LogStoreServer: listening on 127.0.0.1:" + port);
    }

    private static void store(HttpExchange exchange) throws IOException {
        System.out.println("project: " + exchange.getRequestHeaders().getFirst("x-log-project")
                + ", store: " + exchange.getRequestURI().getPath().substring("/logstores/".length()));
        // The body's strings and braces in order: "key", "value" pairs at the top, one {...} a log.
        Matcher token = TOKEN.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int depth = 0;
        String key = null;
        while (token.find()) {
            if (token.group(1) == null) {
                depth += token.group().equals("{") ? 1 : -1;
                if (depth == 2) System.out.println("  log:");
            } else if (key == null) {
                key = token.group(1).equals("__logs__") ? null : unescape(token.group(1));
            } else {
                System.out.println((depth == 1 ? "" : "    ") + key + " = " + unescape(token.group(1)));
                key = null;
            }
        }
        // Answers 200 to every post without checking any signature, unlike the Aliyun log service,
        // which refuses a request that is not signed.
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String unescape(String text) {
        return ESCAPE.matcher(text).replaceAll(m -> Matcher.quoteReplacement(m.group(2) != null ? "" + (char) Integer.parseInt(m.group(2), 16)
                : "bfnrt".contains(m.group(1)) ? "" + "\b\f\n\r\t".charAt("bfnrt".indexOf(m.group(1))) : m.group(1)));
    }
}
