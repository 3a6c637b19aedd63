/*
 * Stand-in for HD Channels' backend (the channel API: channellist, channellist/detail, cinfo,
 * config) and for the movie news RSS feeds, neither of which can be reached here. JDK only, one
 * file: compiled as a Java 8 test source, or run directly as
 *   java stubs/server/java/standin/StandInServer.java [port] [dataDir]
 * The data files (stubs/server/data) are ready JSON/RSS text with one JSON record per line; the
 * server only cuts records out by line and assembles the answers from them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    /** Passwords exactly as the app's DataResponse passes them (its decodeKey changes nothing). */
    public static final String DATA_PASSWORD = "SVZOMWNHVnliV0Z1TVE9PQ==";
    public static final String CINFO_PASSWORD = "SVVKaGRHMWhiakU9==";

    /** channels.json lines: {"list":G,"display-name":N,...,"channelid":C,...} */
    private static final Pattern CHANNEL = Pattern.compile(
            "\\{\"list\":\"([^\"]*)\",(\"display-name\":\"([^\"]*)\".*\"channelid\":\"([^\"]*)\".*)\\},?");
    /** schedule.json lines: {"channelid":C,"at":"HHmm","minutes":M,"programmeid":P,rest} */
    private static final Pattern PROGRAMME = Pattern.compile(
            "\\{\"channelid\":\"([^\"]*)\",\"at\":\"(\\d\\d)(\\d\\d)\",\"minutes\":(\\d+),\"programmeid\":\"([^\"]*)\",(.*)\\},?");
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final long MAX_WINDOW = 31 * 86_400_000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dataDir;

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 (port 0: any free port) and starts; callers stop it with stop(0). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        if (!dataDir.isDirectory()) {
            throw new FileNotFoundException("no data directory: " + dataDir.getAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StandInServer(dataDir)::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data).getAddress().getPort();
        System.out.println("HD Channels stand-in server, data in " + data.getAbsolutePath());
        System.out.println("API base URL: http://127.0.0.1:" + port + "/api/");
        System.out.println("RSS base URL: http://127.0.0.1:" + port + "/rss/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (IllegalArgumentException e) { // bad or missing query parameters
            send(ex, 400, TEXT, e.getMessage() + "\n");
        } catch (Exception e) {
            send(ex, 500, TEXT, e + "\n");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("(.)/$", "$1");
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String json = "application/json; charset=utf-8";
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, TEXT, "GET only\n");
        } else if (path.equals("/api/channellist")) {
            send(ex, 200, json, api(channelList(need(q, "genre")), DATA_PASSWORD));
        } else if (path.equals("/api/channellist/detail")) {
            String schedule = schedule(need(q, "channelname"), time(q, "startdate"), time(q, "enddate"));
            send(ex, 200, json, api(schedule, DATA_PASSWORD));
        } else if (path.equals("/api/cinfo")) {
            send(ex, 200, json, api(read("cinfo.json").trim(), CINFO_PASSWORD));
        } else if (path.equals("/api/config")) {
            send(ex, 200, json, api(read("config.json").trim(), DATA_PASSWORD));
        } else if (path.equals("/rss/" + name) && name.matches("[a-z0-9-]+") && file("rss/" + name + ".xml").isFile()) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
            String rss = read("rss/" + name + ".xml").replace("{{base}}", "http://" + host + "/");
            send(ex, 200, "application/rss+xml; charset=utf-8", rss);
        } else if (path.equals("/images/" + name) && name.matches("[a-z0-9-]+\\.png") && file("images/" + name).isFile()) {
            send(ex, 200, "image/png", Files.readAllBytes(file("images/" + name).toPath()));
        } else {
            send(ex, 404, TEXT, "not found: " + path + "\n");
        }
    }

    /** {"channel":[...]}: the channels of list genre G, each with an empty programme list. */
    private String channelList(String genre) throws IOException {
        StringJoiner out = new StringJoiner(",", "{\"channel\":[", "]}");
        for (Matcher c : records(CHANNEL, "channels.json")) {
            if (c.group(1).equals(genre)) {
                out.add("{" + c.group(2) + ",\"programme\":[]}");
            }
        }
        return out.toString();
    }

    /** The channel named N with its programmes starting in [from, to); unknown N: no channel. */
    private String schedule(String name, Date from, Date to) throws IOException {
        if (!from.before(to) || to.getTime() - from.getTime() > MAX_WINDOW) {
            throw new IllegalArgumentException("need startdate < enddate, at most 31 days apart");
        }
        StringJoiner out = new StringJoiner(",", "{\"Schedule\":{\"channel\":[", "]}}");
        for (Matcher c : records(CHANNEL, "channels.json")) {
            if (c.group(3).equals(name)) {
                out.add("{" + c.group(2) + ",\"programme\":[" + programmes(c.group(4), from, to) + "]}");
                break;
            }
        }
        return out.toString();
    }

    /** Lays the channel's daily programmes on every day the window touches; sorted by start. */
    private String programmes(String channelId, Date from, Date to) throws IOException {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a", Locale.US);
        List<Matcher> daily = records(PROGRAMME, "schedule.json");
        TreeMap<String, String> found = new TreeMap<>(); // "start line" -> programme JSON
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        for (; day.getTime().before(to); day.add(Calendar.DATE, 1)) {
            for (int i = 0; i < daily.size(); i++) {
                Matcher p = daily.get(i);
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p.group(2)));
                at.set(Calendar.MINUTE, Integer.parseInt(p.group(3)));
                Date start = at.getTime();
                if (!p.group(1).equals(channelId) || start.before(from) || !start.before(to)) {
                    continue;
                }
                at.add(Calendar.MINUTE, Integer.parseInt(p.group(4)));
                String s = stamp.format(start);
                found.put(String.format("%013d %05d", start.getTime(), i), "{\"programmeid\":\"" + p.group(5)
                        + "-" + s.substring(0, 8) + "\",\"start\":\"" + s + "\",\"stop\":\"" + stamp.format(at.getTime())
                        + "\",\"date\":\"" + s.substring(0, 8) + "\",\"timestring\":\"" + clock.format(start) + " - "
                        + clock.format(at.getTime()) + "\",\"duration\":\"" + p.group(4) + "\",\"channelid\":\""
                        + channelId + "\"," + p.group(6) + "}");
            }
        }
        return String.join(",", found.values());
    }

    /** The lines of a data file that hold a record (start with "{"), matched against its layout. */
    private List<Matcher> records(Pattern layout, String name) throws IOException {
        List<Matcher> out = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            Matcher m = layout.matcher(line.trim());
            if (!line.trim().startsWith("{")) {
                continue;
            } else if (!m.matches()) {
                throw new IllegalStateException(name + ": record not in the expected layout: " + line);
            }
            out.add(m);
        }
        return out;
    }

    /** {"data": base64("Salted__" + salt + AES-256-CBC)}, key and IV by EVP_BytesToKey(MD5, 1 round). */
    static String api(String plain, String password) throws Exception {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] keyIv = new byte[48];
        byte[] d = new byte[0];
        for (int i = 0; i < keyIv.length; i += 16) { // D1 = MD5(pw+salt), Dn = MD5(Dn-1+pw+salt)
            md5.update(d);
            md5.update(password.getBytes(UTF_8));
            d = md5.digest(salt);
            System.arraycopy(d, 0, keyIv, i, 16);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write("Salted__".getBytes(UTF_8));
        blob.write(salt);
        blob.write(aes.doFinal(plain.getBytes(UTF_8)));
        return "{\"data\":\"" + Base64.getEncoder().encodeToString(blob.toByteArray()) + "\"}";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing query parameter " + key);
        }
        return v;
    }

    /** yyyyMMddHHmm in the local time zone, as the app's DateUtils writes it. */
    private static Date time(Map<String, String> q, String key) {
        String v = need(q, key);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setLenient(false);
        Date d = v.matches("\\d{12}") ? f.parse(v, new ParsePosition(0)) : null;
        if (d == null) {
            throw new IllegalArgumentException(key + " must be yyyyMMddHHmm, got " + v);
        }
        return d;
    }

    private File file(String name) {
        return new File(dataDir, name);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), UTF_8);
    }
}
