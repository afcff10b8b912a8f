/*
 * Stand-in for the app's API server, which can't be had here. Run it with
 *   java stubs/server/ApiServer.java PORT FOLDER
 * It answers GET /api/v1/NAME.xml?since=EPOCH_SECONDS, NAME being one of the six collections the
 * fetch services ask for, with FOLDER/NAME.xml, keeping only the top-level entries whose UpdatedAt
 * (ISO-8601) is later than since. Any other path gets 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApiServer {
    /**
     * Only these six names are served; any other name under /api/v1/ gets 404, even when a
     * matching file lies in the folder.
     */
    private static final List<String> NAMES = List.of("updates", "information_items", "locations", "programs",
            "advertisements", "media_collections");
    /**
     * The path must match as a whole and its name may hold only lowercase letters and underscores,
     * so /api/v1/Updates.xml or /api/v1/updates.xml/x gets 404.
     */
    private static final Pattern PATH = Pattern.compile("/api/v1/([a-z_]+)\\.xml");
    /**
     * since is found at the start of the raw query or after an ampersand and may be negative, so
     * a=1&since=100 gives 100.
     */
    private static final Pattern SINCE = Pattern.compile("(?:^|&)since=(-?\\d+)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        // Binding to localhost keeps the server off other interfaces; a backlog of 0 lets the
        // system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // One context at the root sends every path to answer, which gives the 404s itself.
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("API stand-in on http://localhost:" + port + "/api/v1/ serving " + folder.getAbsolutePath());
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        File file = path.matches() && NAMES.contains(path.group(1)) ? new File(folder, path.group(1) + ".xml") : null;
        int code = 404;
        byte[] body = new byte[0];
        if (file != null && file.isFile()) {
            String query = exchange.getRequestURI().getRawQuery();
            Matcher since = SINCE.matcher(query == null ? "" : query);
            try {
                // Without since, Long.MIN_VALUE keeps every entry that has an UpdatedAt. A since
                // too big for a long, or any parse failure, lands in the catch as a 500 whose body
                // is the exception text.
                body = filter(file, since.find() ? Long.parseLong(since.group(1)) : Long.MIN_VALUE);
                code = 200;
            } catch (Exception e) {
                code = 500;
                body = String.valueOf(e).getBytes("UTF-8");
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        // A length of -1 tells HttpServer no body follows, so 404 answers go out empty.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file, less its top-level entries whose UpdatedAt is not later than since. */
    static byte[] filter(File file, long since) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = document.getDocumentElement();
        for (Node entry = root.getFirstChild(); entry != null; ) {
            // The next sibling is taken first because removing the entry detaches it, after which
            // its own next sibling is lost.
            Node next = entry.getNextSibling();
            // Only elements are judged; whitespace and other nodes between entries stay.
            if (entry.getNodeType() == Node.ELEMENT_NODE && !updatedAfter((Element) entry, since)) {
                root.removeChild(entry);
            }
            entry = next;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * The first UpdatedAt child decides; an entry without one gives false and is dropped. The test
     * is strict and uses whole seconds: an UpdatedAt 100.5 seconds after the epoch is second 100,
     * so since=100 drops it and since=99 keeps it. An unparsable value throws, giving a 500.
     */
    private static boolean updatedAfter(Element entry, long since) {
        for (Node child = entry.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("UpdatedAt".equals(child.getNodeName())) {
                return Instant.parse(child.getTextContent().trim()).getEpochSecond() > since;
            }
        }
        return false;
    }
}
