/*
 * Stand-in for the app's backend: the web service under R.string.service_base_path (AxDevice.svc Fetch,
 * ProfileService, Send_Email, UpdateDetails, 00_registerdevice.php), the host of the album files it hands out,
 * the online album pages (share_web_link) and the support page.
 * Everything is built from the data folder (default stubs/backend/data, or -Dstandin.data=..., or the second
 * argument): albums/<code>.json + albums/<code>/ (files), photographers/<id>.json + photographers/<id>/, web/.
 * Registrations, orders, device tokens and update checks it receives are appended to registrations.txt,
 * orders.txt, devices.txt and updates.txt in that folder.
 * Run: java stubs/backend/StandInBackend.java [port] [dataFolder]  (port 80 by default: the app drops the port
 * of every file URL). Tests: StandInBackend.start(port) / StandInBackend.stop().
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBackend {

    private static final String CODE = "[A-Za-z0-9]{4}-[A-Za-z0-9]{4}";
    // The cover names in the order CommonUtils.getImageUrl looks for them.
    private static final String[] COVERS = {"Shelf_Preview.dgjpg", "Shelf_700X700.dgpng", "Shelf_700x700.dgpng",
            "Shelf_Thumb.dgjpg", "Shelf_400X400.dgpng", "Shelf_400x400.dgpng", "Shelf_100X100.dgpng", "Shelf_100x100.dgpng"};

    private static HttpServer server;
    private static ExecutorService pool;
    private static File data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File folder = args.length > 1 ? new File(args[1]) : new File(System.getProperty("standin.data", "stubs/backend/data"));
        start(port, folder);
        System.out.println("Stand-in backend on http://localhost:" + port + "/ with data " + folder.getAbsolutePath());
    }

    public static void start(int port) throws IOException {
        start(port, new File(System.getProperty("standin.data", "stubs/backend/data")));
    }

    public static synchronized void start(int port, File dataFolder) throws IOException {
        stop();
        data = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // CommonUtils.downloadFile opens two connections per file, so several requests run at once.
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", StandInBackend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // The callers join service_base_path and their path with a slash of their own, so "//" is read as "/"
            // (taken from the request text: java.net.URI would read "//AxDevice.svc" as a host).
            String target = ex.getRequestURI().toString().split("\\?")[0];
            String path = URI.create(target.replaceAll("/{2,}", "/")).getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                if (path.endsWith("/AxDevice.svc/Fetch")) {
                    reply = fetch(body, base);
                } else if (path.endsWith("/AxDevice.svc/ProfileService")) {
                    reply = profile(body, base);
                } else if (path.endsWith("/AxDevice.svc/Send_Email")) {
                    reply = sendEmail(body);
                } else if (path.endsWith("/AxDevice.svc/UpdateDetails")) {
                    reply = updateDetails(body, base);
                } else if (path.endsWith("00_registerdevice.php")) {
                    reply = registerDevice(body);
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                if (path.startsWith("/albums/") || path.startsWith("/photographers/")) {
                    file(ex, path, base);
                } else if (path.startsWith("/album/")) {
                    albumPage(ex, path);
                } else if (path.matches("/[A-Za-z0-9_.-]+\\.html") && new File(data, "web" + path).isFile()) {
                    send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(data, "web" + path).toPath()));
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /* ---------------------------------------------------------------- service calls */

    // LongRunningRegistrationService: an album by AccessCode, or a user registration without one.
    private static String fetch(String body, String base) throws Exception {
        String code = field(body, "AccessCode");
        if (code.isEmpty()) {
            return register(body);
        }
        Map<String, Object> album = album(code);
        if (album == null) {
            return header("Catalog key '" + code + "' is not valid, please check the key and try again.", "3");
        }
        if (!str(album, "Confirmation").isEmpty()) {
            return header(str(album, "Confirmation"), "2");
        }
        Map<String, Object> content = map("CompleteFile", base + "/albums/" + code + "/" + code + completeExtension(album),
                "Catalogurl", base + "/album/" + code, "PreviewImage", coverUrl(code, base), "AccessCode", code,
                "AlbumType", str(album, "AlbumType"));
        Map<String, Object> photographer = photographer(str(album, "PhotographerId"), base);
        if (photographer == null) {
            photographer = map("PhotographerId", "", "PhotoPreview", "");
        }
        return json(map("ResponseHeader", map("ResponseType", "Success", "ResponseCode", "1"),
                "ResponseDetail", map("UpdatedOn", str(album, "UpdatedOn"), "Status", str(album, "Status"),
                        "Content", content, "Photographer", photographer)));
    }

    // RegistrationActivity: the caller counts ResponseType "Success" with a code other than 1 and 2 as done.
    private static String register(String body) throws IOException {
        append("registrations.txt", map("Time", now(), "Name", field(body, "Name"), "Email", field(body, "Email"),
                "Mobile", field(body, "Mobile"), "DeviceId", field(body, "DeviceId"), "Version", field(body, "Version"),
                "OS", field(body, "OS"), "PluginId", field(body, "PluginId")));
        return header("Success", "0");
    }

    // LongRunningPhotographerService.
    private static String profile(String body, String base) throws IOException {
        String id = field(body, "PhotographerId");
        Map<String, Object> photographer = photographer(id, base);
        if (photographer == null) {
            return header("Photographer '" + id + "' is not known.", "3");
        }
        return json(map("ResponseHeader", map("ResponseType", "Success", "ResponseCode", "1"),
                "ResponseDetail", map("Photographer", photographer)));
    }

    // LongRunningPlaceOrderService: only a Message "Success" under a code other than 1 counts as placed.
    private static String sendEmail(String body) throws IOException {
        String albumId = field(body, "AlbumId");
        String orderFor = field(body, "OrderFor");
        Map<String, Object> album = album(albumId);
        String message;
        if (album == null) {
            message = "Order not placed: album '" + albumId + "' is not known.";
        } else if (orderFor.isEmpty()) {
            message = "Order not placed: please choose what to order.";
        } else {
            String photographerId = field(body, "PhotographerId");
            append("orders.txt", map("Time", now(), "AlbumId", albumId, "AlbumName", str(album, "AlbumName"),
                    "PhotographerId", photographerId.isEmpty() ? str(album, "PhotographerId") : photographerId,
                    "Appname", field(body, "Appname"), "OrderFor", orderFor, "Name", field(body, "Name"),
                    "Email", field(body, "Email"), "Mobile", field(body, "Mobile")));
            return json(map("ResponseHeader", map("ResponseType", "Success", "ResponseCode", "1"),
                    "ResponseDetail", map("Message", "Success")));
        }
        return json(map("ResponseHeader", map("ResponseType", "Failure", "ResponseCode", "3"),
                "ResponseDetail", map("Message", message)));
    }

    // LongRunningUpdateAlbumService: the current date, status and page of each album it knows.
    private static String updateDetails(String body, String base) throws IOException {
        append("updates.txt", map("Time", now(), "AccessCode", String.join(",", fields(body, "AccessCode")),
                "Name", field(body, "Name"), "Email", field(body, "Email"), "Mobile", field(body, "Mobile"),
                "City", field(body, "City"), "Country", field(body, "Country"), "DeviceId", field(body, "DeviceId")));
        List<Object> details = new ArrayList<>();
        for (String code : fields(body, "AccessCode")) {
            Map<String, Object> album = album(code);
            if (album != null) {
                details.add(map("AccessCode", code, "UpdatedOn", str(album, "UpdatedOn"), "Status", str(album, "Status"),
                        "Catalogurl", base + "/album/" + code));
            }
        }
        return json(map("ResponseHeader", map("ResponseType", "Success", "ResponseCode", "1"), "UpDateDetails", details));
    }

    // FirebaseMessagingReceiveService.onNewToken.
    private static String registerDevice(String body) throws IOException {
        append("devices.txt", map("Time", now(), "RegId", field(body, "RegId"), "DeviceId", field(body, "DeviceId"),
                "DeviceOS", field(body, "DeviceOS"), "Name", field(body, "Name"), "Email", field(body, "Email"),
                "Mobile", field(body, "Mobile"), "PluginId", field(body, "PluginId")));
        return header("Success", "1");
    }

    /* ---------------------------------------------------------------- files and pages */

    private static void file(HttpExchange ex, String path, String base) throws Exception {
        String[] part = path.substring(1).split("/");
        if (part.length != 3) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (part[0].equals("albums")) {
            Map<String, Object> album = album(part[1]);
            if (album != null && part[2].equals(part[1] + completeExtension(album))) {
                String project = project(part[1], album, base);
                send(ex, 200, "application/json; charset=utf-8", project.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        File f = new File(data, path);
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = f.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        // Sent chunked: a transfer cut off by stop() then ends in an error at the client, as on the device (the
        // JDK's HttpURLConnection takes a short fixed-length body as complete), so the app keeps its partial file.
        ex.sendResponseHeaders(status, end - start + 1 > 0 ? 0 : -1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    // share_web_link + AlbumId + "&Source=App": /album/<code>&Source=App.
    private static void albumPage(HttpExchange ex, String path) throws IOException {
        String code = path.substring(7).split("[&?]")[0];
        Map<String, Object> album = album(code);
        StringBuilder html = new StringBuilder();
        if (album == null) {
            html.append(page("Album not found")).append("<h1>Album not found</h1><p>There is no album with the key '")
                    .append(esc(code)).append("'.</p>");
        } else {
            html.append(page(str(album, "AlbumName"))).append("<h1>").append(esc(str(album, "AlbumName"))).append("</h1>\n");
            for (File f : albumFiles(code)) {
                if (f.getName().endsWith(".dgjpg") && !f.getName().startsWith("Shelf")) {
                    html.append("<p><img src=\"/albums/").append(code).append("/").append(f.getName()).append("\" alt=\"")
                            .append(esc(f.getName())).append("\"></p>\n");
                }
            }
        }
        html.append("<p><a href=\"/AlbumLogin.aspx?AlbumId=").append(esc(code)).append("\">Sign in to download this album</a></p>\n</body>\n</html>\n");
        send(ex, album == null ? 404 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n<title>" + esc(title)
                + "</title>\n</head>\n<body>\n";
    }

    /* ---------------------------------------------------------------- data */

    private static Map<String, Object> album(String code) throws IOException {
        File f = new File(data, "albums/" + code + ".json");
        return code.matches(CODE) && f.isFile() ? obj(parse(read(f))) : null;
    }

    private static Map<String, Object> photographer(String id, String base) throws IOException {
        File f = new File(data, "photographers/" + id + ".json");
        if (!id.matches("[A-Za-z0-9_-]+") || !f.isFile()) {
            return null;
        }
        Map<String, Object> record = obj(parse(read(f)));
        Map<String, Object> photographer = map("PhotographerId", id);
        photographer.putAll(record);
        absolute(photographer, base);
        List<Object> samples = new ArrayList<>();
        if (record.get("SampleAlbums") instanceof List) {
            for (Object code : (List<?>) record.get("SampleAlbums")) {
                Map<String, Object> album = album(String.valueOf(code));
                if (album != null) {
                    samples.add(map("AccessCode", code, "AlbumName", str(album, "AlbumName"), "PreviewImage", coverUrl(String.valueOf(code), base)));
                }
            }
        }
        photographer.put("SampleAlbums", samples);
        return photographer;
    }

    // The project file (<code>.complete): the album record, its page URL and the files of its folder.
    private static String project(String code, Map<String, Object> album, String base) {
        Map<String, Object> project = new LinkedHashMap<>(album);
        project.remove("Confirmation");
        project.put("Catalogurl", base + "/album/" + code);
        absolute(project.get("Company"), base);
        absolute(project.get("Publisher"), base);
        List<Object> files = new ArrayList<>();
        for (File f : albumFiles(code)) {
            files.add(map("FileName", f.getName(), "FileSizeBytes", String.valueOf(f.length()), "Downloaded", "0", "Uploaded", "1"));
        }
        project.put("Files", files);
        return json(project);
    }

    // Covers first, then Data.json, then the rest by name.
    private static List<File> albumFiles(String code) {
        File[] files = new File(data, "albums/" + code).listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort((a, b) -> (rank(a) + a.getName()).compareTo(rank(b) + b.getName()));
        return list;
    }

    private static String rank(File f) {
        return f.getName().startsWith("Shelf") ? "0" : f.getName().equals("Data.json") ? "1" : "2";
    }

    private static String coverUrl(String code, String base) {
        for (String name : COVERS) {
            if (new File(data, "albums/" + code + "/" + name).isFile()) {
                return base + "/albums/" + code + "/" + name;
            }
        }
        return "";
    }

    private static String completeExtension(Map<String, Object> album) {
        return str(album, "AlbumType").equals("Private") ? ".xcomplete" : ".complete";
    }

    // Data files name their pictures by path; the replies carry full URLs.
    private static void absolute(Object value, String base) {
        Map<String, Object> m = obj(value);
        for (String key : new String[]{"PhotoURL", "PhotoPreview"}) {
            if (str(m, key).startsWith("/")) {
                m.put(key, base + str(m, key));
            }
        }
    }

    private static synchronized void append(String name, Map<String, Object> record) throws IOException {
        Files.writeString(new File(data, name).toPath(), json(record) + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /* ---------------------------------------------------------------- helpers */

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".dgjpg") || n.endsWith(".jpg")) return "image/jpeg";
        if (n.endsWith(".dgpng") || n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String header(String type, String code) {
        return json(map("ResponseHeader", map("ResponseType", type, "ResponseCode", code)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String read(File f) throws IOException {
        return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // A request field: the first "key": "value" (or a bare literal) in the body; "" when absent or null.
    private static String field(String body, String key) {
        List<String> all = fields(body, key);
        return all.isEmpty() ? "" : all.get(0);
    }

    private static List<String> fields(String body, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[-\\w.+]+)").matcher(body);
        List<String> values = new ArrayList<>();
        while (m.find()) {
            String v = m.group(1);
            if (v.startsWith("\"")) {
                values.add(string(v, new int[]{0}));
            } else if (!v.equals("null")) {
                values.add(v);
            }
        }
        return values;
    }

    private static LinkedHashMap<String, Object> map(Object... keyValues) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null || v instanceof Map || v instanceof List ? "" : v.toString();
    }

    // Minimal JSON reader for the data files: objects, arrays, strings; other literals kept as text, null as null.
    private static Object parse(String s) {
        return value(s, new int[]{0});
    }

    private static Object value(String s, int[] i) {
        space(s, i);
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            space(s, i);
            while (s.charAt(i[0]) != (c == '{' ? '}' : ']')) {
                if (c == '{') {
                    String key = string(s, i);
                    space(s, i);
                    i[0]++; // ':'
                    m.put(key, value(s, i));
                } else {
                    l.add(value(s, i));
                }
                space(s, i);
                if (s.charAt(i[0]) == ',') {
                    i[0]++;
                    space(s, i);
                }
            }
            i[0]++;
            return c == '{' ? m : l;
        }
        if (c == '"') {
            return string(s, i);
        }
        int start = i[0];
        while (i[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(i[0])) < 0) {
            i[0]++;
        }
        String literal = s.substring(start, i[0]);
        return literal.equals("null") ? null : literal;
    }

    private static String string(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        i[0]++;
        char c;
        while ((c = s.charAt(i[0]++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i[0]++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u': c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16); i[0] += 4; break;
                    default: break;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private static void space(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(b, v);
                sep = ",";
            }
            b.append(']');
        } else if (o == null) {
            b.append("null");
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
