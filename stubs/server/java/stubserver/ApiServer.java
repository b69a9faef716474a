/*
 * Stand-in for the app's API server, the host that Peltevio.BaseURL names, and for its web host of
 * covers and images (Peltevio.HTTP_WEBSITE_URL). It serves every end point that the app's request
 * classes call and those images, from the data files in stubs/server/data: they are
 * read once at start, and accounts, tokens, reviews, bookmarks and downloads then change in memory
 * only. It uses the JDK alone, so it runs as one source file:
 *
 *     java stubs/server/java/stubserver/ApiServer.java PORT [DATA_FOLDER]
 *
 * and tests start it in-process with ApiServer.start(port, dataFolder). It listens on loopback.
 *
 * The sign-in stand-ins hand out "<provider>-token-<account>" as the provider's access token
 * (google-token-<account name>, facebook-token-<app package>); ExternalTokenLogin finds or makes
 * the account of that name. A paid tour is served to its author, to a user who has it in the cloud
 * or holds a pass with it, or with a purchase:
 * {"internalTourID":N,"productIdentifier":"<sku>","purchaseToken":"<token>"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    /** Lifetime of an access token, in seconds. */
    static final long TOKEN_LIFETIME = 14 * 24 * 3600;
    static final String DENIED = "Authorization has been denied for this request.";
    /** The sub-folders of a tour's data folder that go into its zip, as the app stores them. */
    static final String[] MEDIA_FOLDERS = {"images", "gameimages", "audio", "videos", "panoramas", "customtiles"};

    private final File tourFolder;
    private final List<Object> accounts, tours, passes, reviews;
    private final Object places, topics;
    /** Access token to {account, expiry in ms}; refresh token to account. */
    private final Map<String, Object[]> accessTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> refreshTokens = new HashMap<>();
    /** Zip of each tour, built once: a resumed download must get the same bytes. */
    private final Map<Object, byte[]> zips = new HashMap<>();

    public ApiServer(File data) throws IOException {
        accounts = list(read(new File(data, "accounts.json")));
        passes = list(read(new File(data, "passes.json")));
        reviews = list(read(new File(data, "reviews.json")));
        places = read(new File(data, "places.json"));
        topics = read(new File(data, "topics.json"));
        tourFolder = new File(data, "tours");
        tours = new ArrayList<>();
        File[] folders = tourFolder.listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File folder : folders) {
            tours.add(read(new File(folder, "tour.json")));
        }
    }

    /**
     * Starts a server on the loopback address. Port 0 picks a free port: see getAddress().
     */
    public static HttpServer start(int port, String dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiServer(new File(dataFolder)));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("API stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    //region Dispatch
    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            List<String> p = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                // URLDecoder does form decoding, so a '+' in a path segment becomes a space here,
                // whereas in a URL path a '+' is a literal plus sign.
                if (!s.isEmpty()) p.add(decode(s));
            }
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                route(ex, method, p, query, body, signedIn(ex));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, message(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, List<String> p, Map<String, String> q, String body,
                       Map<String, Object> user) throws IOException {
        if (is(method, p, "POST /Token")) {
            token(ex, form(body));
        } else if (is(method, p, "POST /user/signup")) {
            signUp(ex, map(Json.parse(body)));
        } else if (is(method, p, "POST /user/resetpassword")) {
            Map<String, Object> account = account(str(map(Json.parse(body)), "email"));
            if (account != null) {
                System.out.println("Password reset asked for " + account.get("email"));
            }
            send(ex, 200, new LinkedHashMap<>());
        } else if (is(method, p, "POST /user/ExternalTokenLogin")) {
            externalLogin(ex, map(Json.parse(body)));
        } else if (is(method, p, "GET * Tour List * * *")) {
            send(ex, 200, tourList(p.get(3), (int) num(p.get(4)), (int) num(p.get(5)), q, user));
        } else if (is(method, p, "GET * tour details")) {
            Map<String, Object> tour = tour(num(q.get("internalTourID")), user);
            if (tour == null) {
                send(ex, 404, message("No tour with this id."));
            } else {
                send(ex, 200, tourJson(tour, true));
            }
        } else if (is(method, p, "GET * tour cloud")) {
            if (user != null) send(ex, 200, summaries(ids(user, "cloud"), user));
            else send(ex, 401, message(DENIED));
        } else if (is(method, p, "GET tour * MyPrivateTours")) {
            if (user != null) send(ex, 200, summaries(ids(user, "privateTours"), user));
            else send(ex, 401, message(DENIED));
        } else if (is(method, p, "POST * tour Bookmarks")) {
            bookmarks(ex, map(Json.parse(body)), user);
        } else if (is(method, p, "POST * tour checkUpdates")) {
            List<Object> res = new ArrayList<>();
            for (Object id : list(Json.parse(body))) {
                Map<String, Object> tour = tour(num(id), user);
                if (tour != null) {
                    res.add(obj("internalTourID", tour.get("internalTourID"), "version", tour.get("versionID")));
                }
            }
            send(ex, 200, res);
        } else if (is(method, p, "POST * tour download")) {
            download(ex, map(Json.parse(body)), user);
        } else if (is(method, p, "GET * Reference Places")) {
            send(ex, 200, places);
        } else if (is(method, p, "GET * Reference Topics")) {
            send(ex, 200, topics);
        } else if (is(method, p, "GET pass * MyPasses")) {
            myPasses(ex, user);
        } else if (is(method, p, "GET pass tours *")) {
            Map<String, Object> pass = heldPass(num(p.get(2)), user);
            if (pass == null) send(ex, user == null ? 401 : 403, message(DENIED));
            else send(ex, 200, summaries(list(map(pass.get("server")).get("tours")), user));
        } else if (is(method, p, "GET reviews * * *")) {
            send(ex, 200, reviewList(num(p.get(1)), 0, (int) num(p.get(2)), (int) num(p.get(3)), user));
        } else if (is(method, p, "GET reviewStops Tour *")) {
            send(ex, 200, reviewList(num(p.get(2)), -1, 0, Integer.MAX_VALUE, user));
        } else if (is(method, p, "POST reviews") || is(method, p, "POST reviewStops")) {
            writeReview(ex, map(Json.parse(body)), p.get(0).equalsIgnoreCase("reviews"), user);
        } else if (is(method, p, "DELETE reviews *") || is(method, p, "DELETE reviewStops *")) {
            deleteReview(ex, num(p.get(1)), p.get(0).equalsIgnoreCase("reviews"), user);
        } else if (is(method, p, "GET image appcover *") || is(method, p, "GET Image DownloadImageForDevice * thumbnail *")) {
            image(ex, p, q);
        } else {
            send(ex, 404, message("No HTTP resource was found that matches the request URI."));
        }
    }

    /**
     * True when the request has the pattern's method and path: "*" stands for any one segment,
     * and the others compare without case, as the real server's routes do.
     */
    private static boolean is(String method, List<String> path, String pattern) {
        String[] parts = pattern.split("[ /]+");
        if (!parts[0].equals(method) || parts.length - 1 != path.size()) return false;
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equalsIgnoreCase(path.get(i - 1))) return false;
        }
        return true;
    }
    //endregion

    //region Accounts and tokens
    private Map<String, Object> account(String email) {
        for (Object a : accounts) {
            if (str(map(a), "email").equalsIgnoreCase(email == null ? "" : email.trim())) return map(a);
        }
        return null;
    }

    /** The account of the request's bearer token, or null when it has none or it ran out. */
    private Map<String, Object> signedIn(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        synchronized (this) {
            Object[] session = accessTokens.get(auth.substring(7).trim());
            return session != null && (Long) session[1] > System.currentTimeMillis() ? map(session[0]) : null;
        }
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, Object> account;
        if ("password".equals(form.get("grant_type"))) {
            account = account(form.get("username"));
            if (account == null || !str(account, "password").equals(form.get("password"))) {
                send(ex, 400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
                return;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            account = refreshTokens.remove(form.get("refresh_token"));
            if (account == null) {
                send(ex, 400, obj("error", "invalid_grant"));
                return;
            }
        } else {
            send(ex, 400, obj("error", "unsupported_grant_type"));
            return;
        }
        issueToken(ex, account);
    }

    private void issueToken(HttpExchange ex, Map<String, Object> account) throws IOException {
        if (Boolean.TRUE.equals(account.get("locked"))) {
            send(ex, 400, obj("error", "locked_user"));
            return;
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Object[]{account, System.currentTimeMillis() + TOKEN_LIFETIME * 1000});
        refreshTokens.put(refresh, account);
        send(ex, 200, obj("access_token", access, "token_type", "bearer", "expires_in", TOKEN_LIFETIME,
                "refresh_token", refresh, "userName", account.get("email")));
    }

    private void signUp(HttpExchange ex, Map<String, Object> body) throws IOException {
        String email = str(body, "email").trim();
        String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "The Email field is not a valid e-mail address."
                : str(body, "password").length() < 6 ? "The Password must be at least 6 characters long."
                : account(email) != null ? "duplicate_email_error" : null;
        if (error != null) {
            send(ex, 400, obj("Message", "The request is invalid.", "ModelState", obj("", List.of(error))));
            return;
        }
        accounts.add(obj("email", email, "password", str(body, "password"), "displayName", str(body, "displayName"),
                "languageID", str(body, "languageID")));
        send(ex, 200, null);
    }

    private void externalLogin(HttpExchange ex, Map<String, Object> body) throws IOException {
        String provider = str(body, "provider"), prefix = provider.toLowerCase() + "-token-";
        String email = str(body, "token").startsWith(prefix) ? str(body, "token").substring(prefix.length()).trim() : "";
        if (!List.of("Facebook", "Google").contains(provider) || email.isEmpty()) {
            send(ex, 400, obj("error", "invalid_token"));
            return;
        }
        Map<String, Object> account = account(email);
        if (account == null) {
            account = obj("email", email, "password", UUID.randomUUID().toString(), "displayName", email.split("@")[0]);
            accounts.add(account);
        }
        issueToken(ex, account);
    }

    /** The ids listed under key in the account, which it owns and may change. */
    private static List<Object> ids(Map<String, Object> account, String key) {
        if (!(account.get(key) instanceof List)) account.put(key, new ArrayList<>());
        return list(account.get(key));
    }
    //endregion

    //region Tours
    /** The tour with this id if the user may see it: private tours only by those who have them. */
    private Map<String, Object> tour(long internalTourID, Map<String, Object> user) {
        for (Object t : tours) {
            Map<String, Object> tour = map(t);
            if (num(tour.get("internalTourID")) == internalTourID) {
                boolean hidden = Boolean.TRUE.equals(map(tour.get("server")).get("private"));
                return !hidden || (user != null && contains(ids(user, "privateTours"), internalTourID)) ? tour : null;
            }
        }
        return null;
    }

    /**
     * The tour as the app reads it. The rating is the mean of its reviews, isMultiLang tells if it
     * has other languages and dataSize is the size of its zip. A summary leaves out the stops,
     * waypoints, maps and more-infos.
     */
    private Map<String, Object> tourJson(Map<String, Object> tour, boolean full) throws IOException {
        Map<String, Object> res = new LinkedHashMap<>(tour);
        res.remove("server");
        if (!full) {
            for (String key : new String[]{"stops", "waypoints", "customMaps", "moreInfos"}) res.remove(key);
        }
        res.put("rating", rating(tour));
        boolean multiLang = false;
        for (Object t : tours) {
            multiLang |= t != tour && num(map(t).get("tourID")) == num(tour.get("tourID"));
        }
        res.put("isMultiLang", multiLang);
        res.put("dataSize", zip(tour).length);
        return res;
    }

    private List<Object> summaries(List<Object> ids, Map<String, Object> user) throws IOException {
        List<Object> res = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> tour = tour(num(id), user);
            if (tour != null) res.add(tourJson(tour, false));
        }
        return res;
    }

    /**
     * One page of the public tours that pass every filter given, in the order asked for. With
     * internalTourID, the tours are that tour's languages.
     */
    private List<Object> tourList(String orderBy, int pageIndex, int pageSize, Map<String, String> q,
                                  Map<String, Object> user) throws IOException {
        List<String> langs = split(q.get("languages") == null ? null : q.get("languages").replace("'", ""));
        List<String> topicIds = split(q.get("topics")), gameTypes = split(q.get("gameTypes"));
        String[] words = normalize(q.getOrDefault("keyword", "")).split("\\s+");
        final double lat = num(q.get("latitude"), 0), lng = num(q.get("longitude"), 0);
        double distance = num(q.get("distance"), 0);
        Map<String, Object> translated = q.containsKey("internalTourID") ? tour(num(q.get("internalTourID")), user) : null;

        List<Map<String, Object>> found = new ArrayList<>();
        for (Object t : tours) {
            Map<String, Object> tour = map(t), server = map(tour.get("server"));
            boolean ok = !Boolean.TRUE.equals(server.get("private"))
                    && (langs == null || langs.contains(str(tour, "lang")))
                    && (!q.containsKey("authorID") || q.get("authorID").equalsIgnoreCase(str(map(tour.get("author")), "uid")))
                    && (topicIds == null || list(server.get("topics")).stream().anyMatch(id -> topicIds.contains(String.valueOf(id))))
                    && (!q.containsKey("countryID") || q.get("countryID").equals(str(tour, "countryID")))
                    && (!q.containsKey("cityID") || q.get("cityID").equals(str(tour, "cityID")))
                    && (gameTypes == null || gameTypes.contains(str(tour, "gameType")))
                    && (distance == 0 || metres(lat, lng, tour) <= distance)
                    && (!q.containsKey("internalTourID") || (translated != null && num(translated.get("tourID")) == num(tour.get("tourID"))));
            String text = normalize(str(tour, "name") + " " + str(tour, "presentation") + " " + str(map(tour.get("author")), "displayName"));
            for (String word : words) ok &= text.contains(word);
            if (ok) found.add(tour);
        }

        Comparator<Map<String, Object>> order = null;
        switch (orderBy) {
            case "Latest":
                order = Comparator.comparing((Map<String, Object> t) -> str(t, "publishDate")).reversed();
                break;
            case "TopRated":
                order = Comparator.comparingDouble(t -> -rating(t));
                break;
            case "MostDownloaded":
                order = Comparator.comparingLong(t -> -num(map(t.get("server")).get("downloads")));
                break;
            case "LowestPrice":
                order = Comparator.comparingDouble(t -> num(map(t.get("server")).get("price"), 0));
                break;
            case "Nearest":
                order = Comparator.comparingDouble(t -> metres(lat, lng, t));
                break;
        }
        if (order != null) found.sort(order);

        List<Object> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < found.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(tourJson(found.get(i), false));
        }
        return page;
    }

    /** The mean of the tour's reviews, to one decimal; 0 without any. */
    private double rating(Map<String, Object> tour) {
        double sum = 0;
        int count = 0;
        for (Object r : reviews) {
            if (num(map(r).get("internalTourID")) == num(tour.get("internalTourID")) && num(map(r).get("stopID")) == 0) {
                sum += num(map(r).get("rating"));
                count++;
            }
        }
        return count == 0 ? 0.0 : Math.round(10 * sum / count) / 10.0;
    }

    /** Great-circle distance in metres from (lat, lng) to the tour's start. */
    private static double metres(double lat, double lng, Map<String, Object> tour) {
        double lat2 = num(tour.get("latitude"), 0), lng2 = num(tour.get("longitude"), 0);
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Adds and removes the user's bookmarks, then answers all of them. */
    private void bookmarks(HttpExchange ex, Map<String, Object> body, Map<String, Object> user) throws IOException {
        if (user == null) {
            send(ex, 401, message(DENIED));
            return;
        }
        List<Object> bookmarks = ids(user, "bookmarks");
        for (Object id : list(body.get("addedTours"))) {
            if (!contains(bookmarks, num(id)) && tour(num(id), user) != null) bookmarks.add(num(id));
        }
        for (Object id : list(body.get("removedTours"))) {
            bookmarks.removeIf(b -> num(b) == num(id));
        }
        send(ex, 200, summaries(bookmarks, user));
    }

    /**
     * Answers the tour's zip from byte K on when asked for "Range: bytes=K-". A paid tour needs
     * its author, the cloud, a pass or a purchase; a tour without anonymous download a user.
     */
    private void download(HttpExchange ex, Map<String, Object> body, Map<String, Object> user) throws IOException {
        Map<String, Object> tour = tour(num(body.get("internalTourID")), user);
        if (tour == null) {
            send(ex, 404, message("No tour with this id."));
            return;
        }
        long id = num(tour.get("internalTourID"));
        String product = str(tour, "productIdentifier");
        if (user == null && !Boolean.TRUE.equals(tour.get("isAnonymousDownload"))) {
            send(ex, 401, message(DENIED));
            return;
        }
        boolean allowed = product.isEmpty()
                || (product.equalsIgnoreCase(str(body, "productIdentifier")) && !str(body, "purchaseToken").isEmpty())
                || (user != null && (contains(ids(user, "cloud"), id)
                || str(user, "email").equalsIgnoreCase(str(map(tour.get("author")), "uid"))
                || passes.stream().anyMatch(pass -> heldPass(num(map(pass).get("contractID")), user) != null
                && contains(list(map(map(pass).get("server")).get("tours")), id))));
        if (!allowed) {
            send(ex, 403, message("This tour must be bought first."));
            return;
        }
        byte[] zip = zip(tour);
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only an open-ended Range of the form bytes=K- is read. A closed range (bytes=K-L), a
        // suffix range or several ranges are ignored, and the whole zip goes out with 200, which
        // HTTP allows a server to do for a Range it does not handle.
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from == 0) {
            map(tour.get("server")).put("downloads", num(map(tour.get("server")).get("downloads")) + 1);
        }
        if (user != null && !contains(ids(user, "cloud"), id)) {
            ids(user, "cloud").add(id);
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        if (from >= zip.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, zip.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(zip, from, zip.length - from);
        }
    }

    /**
     * The tour's zip: tour-data-<encryptTourID>.json and the files of its media folders, each
     * under its folder name, with fixed dates so that it is the same each time.
     */
    private byte[] zip(Map<String, Object> tour) throws IOException {
        byte[] zip = zips.get(tour.get("internalTourID"));
        if (zip != null) return zip;
        String encryptTourID = str(tour, "encryptTourID");
        Map<String, Object> data = new LinkedHashMap<>(tour);
        data.remove("server");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addEntry(out, "tour-data-" + encryptTourID + ".json", Json.write(data).getBytes(StandardCharsets.UTF_8));
            for (String folder : MEDIA_FOLDERS) {
                File[] files = new File(new File(tourFolder, encryptTourID), folder).listFiles(File::isFile);
                if (files == null) continue;
                Arrays.sort(files);
                for (File file : files) {
                    addEntry(out, folder + "/" + file.getName(), Files.readAllBytes(file.toPath()));
                }
            }
        }
        zips.put(tour.get("internalTourID"), bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static void addEntry(ZipOutputStream out, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        out.putNextEntry(entry);
        out.write(content);
        out.closeEntry();
    }
    //endregion

    //region Images (the web host of Peltevio.HTTP_WEBSITE_URL)
    /**
     * A tour's cover (image/appcover/{encryptTourID}) or any picture of a tour's media folders by
     * its file name (Image/DownloadImageForDevice/{image}/thumbnail/{size}), as a PNG at most size
     * pixels wide (0: as it is), in grey with bw=1.
     */
    private void image(HttpExchange ex, List<String> p, Map<String, String> q) throws IOException {
        String name = p.get(2);
        File file = null;
        for (Object t : tours) {
            File folder = new File(tourFolder, str(map(t), "encryptTourID"));
            if (p.size() == 3 && name.equals(folder.getName())) file = new File(folder, "images/" + str(map(t), "cover"));
            for (String media : MEDIA_FOLDERS) {
                File f = new File(folder, media + "/" + name);
                if (p.size() == 5 && file == null && f.isFile()) file = f;
            }
        }
        BufferedImage image = file == null || !file.isFile() ? null : ImageIO.read(file);
        if (image == null) {
            send(ex, 404, message("No image of this name."));
            return;
        }
        int size = (int) num(p.size() == 5 ? p.get(4) : q.get("size")), width = image.getWidth();
        int w = size > 0 && size < width ? size : width, h = Math.max(1, image.getHeight() * w / width);
        BufferedImage out = new BufferedImage(w, h, "1".equals(q.get("bw")) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_ARGB);
        out.createGraphics().drawImage(image, 0, 0, w, h, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream o = ex.getResponseBody()) {
            bytes.writeTo(o);
        }
    }
    //endregion

    //region Passes
    /** The pass with this contract id if the user holds it. */
    private Map<String, Object> heldPass(long contractID, Map<String, Object> user) {
        for (Object p : passes) {
            Map<String, Object> pass = map(p);
            if (user != null && num(pass.get("contractID")) == contractID
                    && list(map(pass.get("server")).get("holders")).contains(str(user, "email"))) {
                return pass;
            }
        }
        return null;
    }

    private void myPasses(HttpExchange ex, Map<String, Object> user) throws IOException {
        if (user == null) {
            send(ex, 401, message(DENIED));
            return;
        }
        List<Object> res = new ArrayList<>();
        for (Object p : passes) {
            Map<String, Object> pass = map(p);
            if (heldPass(num(pass.get("contractID")), user) != null) {
                Map<String, Object> json = new LinkedHashMap<>(pass);
                json.remove("server");
                json.put("numberOfTours", list(map(pass.get("server")).get("tours")).size());
                res.add(json);
            }
        }
        send(ex, 200, res);
    }
    //endregion

    //region Reviews
    /** The tour id of the stop, or 0 when no tour has it. */
    private long tourOfStop(long stopID) {
        for (Object t : tours) {
            for (Object s : list(map(t).get("stops"))) {
                if (num(map(s).get("stopID")) == stopID) return num(map(t).get("internalTourID"));
            }
        }
        return 0;
    }

    /**
     * The tour's reviews, newest first, or with stopID -1 its stops' reviews. isDeletable marks the
     * user's own.
     */
    private List<Object> reviewList(long internalTourID, long stopID, int skip, int take, Map<String, Object> user) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object r : reviews) {
            Map<String, Object> review = map(r);
            boolean ofStop = num(review.get("stopID")) != 0;
            if (stopID < 0 ? ofStop && tourOfStop(num(review.get("stopID"))) == internalTourID
                    : !ofStop && num(review.get("internalTourID")) == internalTourID) {
                found.add(review);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> r) -> str(r, "date")).reversed());
        List<Object> res = new ArrayList<>();
        for (int i = skip; i < found.size() && i - skip < take; i++) {
            Map<String, Object> review = found.get(i), author = account(str(review, "email"));
            String date = str(review, "date");
            res.add(obj("comment", review.get("comment"), "date", date,
                    "formatedDate", date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4),
                    "formatedTime", date.substring(11, 16), "rating", review.get("rating"),
                    "userDisplayName", author == null ? "" : str(author, "displayName"), "userId", review.get("email"),
                    "userPhoto", author == null ? "" : str(author, "photo"), "stopId", review.get("stopID"),
                    "isDeletable", user != null && str(user, "email").equals(str(review, "email"))));
        }
        return res;
    }

    /** Stores the user's one review of a tour or a stop. */
    private void writeReview(HttpExchange ex, Map<String, Object> body, boolean ofTour, Map<String, Object> user)
            throws IOException {
        long stopID = ofTour ? 0 : num(body.get("stopID"));
        long internalTourID = ofTour ? num(body.get("internalTourID")) : tourOfStop(stopID);
        long rating = num(body.get("rating"));
        if (user == null) {
            send(ex, 401, message(DENIED));
        } else if (tour(internalTourID, user) == null) {
            send(ex, 404, message(ofTour ? "No tour with this id." : "No stop with this id."));
        } else if (rating < 1 || rating > 5) {
            send(ex, 400, message("The rating must be from 1 to 5."));
        } else if (ownReview(internalTourID, stopID, user) != null) {
            send(ex, 409, message("DuplicatedReviewError"));
        } else {
            Map<String, Object> review = obj("internalTourID", internalTourID, "stopID", stopID, "email", user.get("email"),
                    "rating", rating, "comment", str(body, "comment"),
                    "date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            reviews.add(review);
            send(ex, 200, review);
        }
    }

    /** Deletes the user's review of the tour (ofTour) or of the stop with this id. */
    private void deleteReview(HttpExchange ex, long id, boolean ofTour, Map<String, Object> user) throws IOException {
        Map<String, Object> review = user == null ? null : ownReview(ofTour ? id : tourOfStop(id), ofTour ? 0 : id, user);
        if (user == null) {
            send(ex, 401, message(DENIED));
        } else if (review == null) {
            send(ex, 404, message("No review of yours to delete."));
        } else {
            reviews.remove(review);
            send(ex, 200, new LinkedHashMap<>());
        }
    }

    private Map<String, Object> ownReview(long internalTourID, long stopID, Map<String, Object> user) {
        for (Object r : reviews) {
            Map<String, Object> review = map(r);
            if (num(review.get("internalTourID")) == internalTourID && num(review.get("stopID")) == stopID
                    && str(review, "email").equals(str(user, "email"))) {
                return review;
            }
        }
        return null;
    }
    //endregion

    //region Helpers
    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> message(String text) {
        return obj("Message", text);
    }

    /** A JSON object from key, value, key, value... */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> res = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) res.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return res;
    }

    private static Object read(File file) throws IOException {
        return Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? "" : o.toString();
    }

    /** A whole number from a JSON number or text; 0 when there is none. */
    private static long num(Object o) {
        return (long) num(o, 0);
    }

    private static double num(Object o, double none) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (RuntimeException e) {
            return none;
        }
    }

    private static boolean contains(List<Object> ids, long id) {
        return ids.stream().anyMatch(o -> num(o) == id);
    }

    /** The comma-separated values, or null for none. */
    private static List<String> split(String values) {
        return values == null || values.isEmpty() ? null : Arrays.asList(values.split(","));
    }

    /** Lower case without accents, so that a keyword matches however it is written. */
    private static String normalize(String text) {
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The fields of a query string or form body; empty values are left out. */
    private static Map<String, String> form(String text) {
        Map<String, String> res = new HashMap<>();
        if (text == null) return res;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) res.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return res;
    }
    //endregion

    /**
     * Minimal JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("JSON ends at " + json.i);
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean take(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) throw new IllegalArgumentException("'" + c + "' expected at " + i);
        }

        private Object value() {
            space();
            if (take('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (take('}')) return map;
                do {
                    space();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (take(','));
                expect('}');
                return map;
            }
            if (take('[')) {
                List<Object> list = new ArrayList<>();
                if (take(']')) return list;
                do {
                    list.add(value());
                } while (take(','));
                expect(']');
                return list;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("Value expected at " + i);
            // This is looser than standard JSON: leading zeros and a leading plus sign are
            // accepted, so 007 reads as the Long 7 and +1 as the Double 1.0, where JSON allows
            // neither.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    // Unlike standard JSON, an escape before any other character keeps that
                    // character, so \q reads as q instead of failing, and raw control characters
                    // inside a string are taken as they are, with no escape required.
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    write(e.getKey().toString(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object o : (List<?>) value) {
                    sb.append(sep);
                    write(o, sb);
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
