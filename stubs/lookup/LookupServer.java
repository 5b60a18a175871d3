/*
 * Stand-in for the two batch-code lookup servers that MainActivity asks, which can't be reached
 * here: "cf" (ajax.php?a=SwWaznosc&szablon=<brand id>&batch=<code>, answered with td cells) and
 * "cw" (redirect_brand.php?select_field=<brand id>&product_id=<code>, answered with p paragraphs).
 * The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so the
 * URLs in the app stay and this server sees each one whole.
 *
 * Its rule for a batch code: four digits first; the first is the last digit of the production
 * year (the latest such year not after today), the next three the day of that year; the product
 * expires 36 months after it was made. A code that doesn't fit gets a page with no td and no p.
 *
 * Run: java -cp target/classes lookup.LookupServer [port]
 */
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class LookupServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Lookup stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LookupServer::answer);
        server.start();
        return server;
    }

    /** The production date that the code stands for, or null when it doesn't fit the rule. */
    static LocalDate made(String code) {
        if (code == null || !code.matches("\\d{4}.*")) {
            return null;
        }
        int thisYear = LocalDate.now().getYear();
        int year = thisYear - Math.floorMod(thisYear - (code.charAt(0) - '0'), 10);
        try {
            return LocalDate.ofYearDay(year, Integer.parseInt(code.substring(1, 4)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean cf = uri.getPath().endsWith("/ajax.php");
        String code = query.get(cf ? "batch" : "product_id");
        LocalDate made = made(code);
        StringBuilder page = new StringBuilder("<html><body>");
        if (made != null && cf) {
            page.append("<table><tr><td>Batch code</td><td>").append(escape(code)).append("</td></tr>")
                    .append("<tr><td>Production date</td><td>").append(made).append("</td></tr>")
                    .append("<tr><td>Expiry date</td><td>").append(made.plusMonths(36)).append("</td></tr></table>");
        } else if (made != null && uri.getPath().endsWith("/redirect_brand.php")) {
            page.append("<p>Brand ").append(escape(query.get("select_field"))).append(", batch code ")
                    .append(escape(code)).append("</p><p>Production date: ").append(made)
                    .append("</p><p>Expiry date: ").append(made.plusMonths(36)).append("</p>");
        }
        byte[] body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
    }
}
