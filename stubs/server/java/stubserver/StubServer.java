package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (stubs/server): the app's server can't be had, so this small HTTP server plays it.
 * It listens on 127.0.0.1, answers the HTTP DNS request {@code /d?dn=...} with its own address, and
 * serves the API by path (the host does not matter) from the in-memory {@link State}, which starts
 * from seed.json. Tests: {@code StubServer s = StubServer.start(8081); ... s.state ...; s.stop();}.
 * Standalone: {@code java -cp target/test-classes stubserver.StubServer [port]}.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8081;

    /** One API path: gets the request, returns the JSON object to send (a Map) or a {@link Raw}. */
    public interface Handler {
        Object handle(Req r);
    }

    /** A non-JSON answer. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this(200, type, body);
        }

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: query and form/multipart text parameters merged, plus uploaded files. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        /** The raw body and the headers, for Qiniu's chunk uploads. */
        public byte[] body = new byte[0];
        public com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public int num(String key, int def) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double dbl(String key, double def) {
            try {
                return Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean has(String key) {
            return str(key).length() > 0;
        }
    }

    public final State state;
    public final int port;
    public boolean verbose;
    /** The parameters of the last request to each API path (e.g. "mall/index"), for tests. */
    public final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
    /** API paths (named as for route) that answer 500, as a failing server does, for tests. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final HttpServer http;
    private final OrderApi orders;
    private final QiniuApi qiniu;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        state = State.load("http://127.0.0.1:" + this.port);
        new UserApi(state).register(this);
        new ForumApi(state).register(this);
        new MallApi(state).register(this);
        new ProfileApi(state).register(this);
        new SocialApi(state).register(this);
        new ContentApi(state).register(this);
        new LocalApi(state).register(this);
        new LiveApi(state).register(this);
        orders = new OrderApi(state);
        orders.register(this);
        qiniu = new QiniuApi(state);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh state from seed.json. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on port " + port, e);
        }
    }

    /** The payment service's paid notice for a pending WeChat/Alipay payment (its trade_no); only tests give it. */
    public boolean paid(String tradeNo) {
        synchronized (state) {
            return orders.paid(tradeNo);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's own base URL, e.g. http://127.0.0.1:8081. */
    public String url() {
        return state.base;
    }

    /** Adds an API path, given without /api/ and .html, e.g. "feed/category". */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.verbose = true;
        System.out.println("stub server: listening on " + s.url());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = new Req(ex.getRequestMethod(), path);
            parseForm(r.params, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            r.body = body;
            r.headers = ex.getRequestHeaders();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, body, type);
            } else if (body.length > 0 && !"application/octet-stream".equals(type)) {
                parseForm(r.params, new String(body, StandardCharsets.ISO_8859_1));
            }
            if (verbose) System.out.println("stub server: " + r.method + " " + path + " " + r.params.keySet());
            Object out;
            synchronized (state) {
                out = dispatch(r);
            }
            if (out == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Raw) {
                send(ex, ((Raw) out).status, ((Raw) out).type, ((Raw) out).body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Req r) {
        String path = r.path;
        if (path.equals("/d")) {
            return new Raw("text/plain; charset=utf-8", "127.0.0.1".getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/upload/")) {
            byte[] data = state.files.get(path);
            return data == null ? null : new Raw(mimeOf(path), data);
        }
        if (path.startsWith("/static/")) {
            return new Raw("image/png", placeholder(path));
        }
        if (!path.startsWith("/api/")) return qiniu.handle(r);
        String key = path.substring(5);
        if (key.endsWith(".html")) key = key.substring(0, key.length() - 5);
        Handler h = routes.get(key);
        lastParams.put(key, r.params);
        if (failing.contains(key)) return new Raw(500, "application/json; charset=utf-8", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        return h == null ? null : h.handle(r);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** a=1&b=2 into the map; empty pairs (from "&&") are skipped, later values win. */
    static void parseForm(Map<String, String> into, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // some values are encoded twice by the app (Uri.encode before the URL encoder): decode the rest
            if (v.matches(".*%[0-9a-fA-F]{2}.*")) v = decode(v);
            if (!k.isEmpty()) into.put(k, v);
        }
    }

    /** Percent-decoding that keeps a stray '%' and takes the bytes as UTF-8 (raw UTF-8 too). */
    static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        if (!s.equals(new String(in, StandardCharsets.ISO_8859_1))) in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private static void parseMultipart(Req r, byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = "--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(boundary, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (name != null && file != null) {
                    r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    r.fileNames.put(name, file);
                } else if (name != null) {
                    r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static String mimeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Seed pictures are /static/... paths: each is a plain square in a colour taken from its name. */
    private static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
