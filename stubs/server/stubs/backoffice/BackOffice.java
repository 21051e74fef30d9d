/*
 * A stand-in for the back-office web server of the OrderCounter POS (the PHP pages under
 * /ordercounter/ that the tablet calls). It answers the requests the app sends, in the forms the
 * app parses, from its own store: an in-memory H2 database per instance, seeded from
 * backoffice.sql beside this file. Posts are applied to that store.
 */
package stubs.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackOffice {

    private static final AtomicInteger INSTANCES = new AtomicInteger();
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

    /** The only SQL the tablet queues (ocdbQuery.addQuery callers); anything else is refused. */
    private static final Pattern[] QUERIES = {
        Pattern.compile("DELETE FROM tablet_invoices WHERE mac_address='[0-9A-Fa-f:]*';?"),
        Pattern.compile("DELETE FROM tablet_received_orders WHERE mac_address='[0-9A-Fa-f:]*';?"),
        Pattern.compile("UPDATE pending_order SET ticket='\\d+' WHERE unique_id='\\d+'"),
        Pattern.compile("UPDATE pending_order SET status = 'C' WHERE id = '-?\\d+' AND ticket = '\\d+'"),
        Pattern.compile("UPDATE orders_tickets SET paid = 'Y' WHERE order_id = -?\\d+ AND ticket = \\d+"),
        Pattern.compile("UPDATE tables_info SET status = '0', server_id = '0' WHERE table_id = '\\d+'"),
        Pattern.compile("DELETE FROM tables_users WHERE table_id = '\\d+'"),
        Pattern.compile("INSERT INTO tables_times \\(employee_id, table_id, timestamp, status\\) VALUES \\('\\d+','\\d+',\\d+(\\.\\d+)?,'C'\\)"),
        Pattern.compile("DELETE FROM tables_orders WHERE table_id = '\\d+'"),
    };

    /** menugrabber codes that are a plain read of one table. */
    private static final Map<String, String> TABLE_CODES = new HashMap<>();
    static {
        String[][] codes = {
            {"mnb", "settings_pos"}, {"cxz", "menu_taxcodes"}, {"hwht", "printers"},
            {"gta", "menu_optionsets"}, {"yyz", "menu_options"}, {"jui", "menu_item2optionset"},
            {"uut", "menu_modifiers"}, {"bbb", "menu_multisets"}, {"bbbr", "menu_item2recommended"},
            {"bbbi", "menu_recommended_items"}, {"bbbs", "menu_recommended_set"}, {"rgh", "menu_items"},
            {"rrz", "menu_category"}, {"ppp", "menu_menus"}, {"bgrg", "reasons"},
            {"wxx", "tables_sections"}, {"ifo", "tables_info"}, {"cdy", "tables_orders"},
            {"ssk", "tables_assign_sections"}, {"yhu", "tables_times"}, {"plo", "tables_users"},
            {"brej", "coupon_hours"}, {"etja", "coupons_advanced"}, {"pema", "coupons_category"},
            {"bnms", "coupons_condition_items"}, {"aadf", "coupons_receive_items"},
            {"eded", "tablet_kiosk_cat"}, {"efef", "tablet_kiosk_items"}, {"egeg", "settings_tablet_kiosk"},
        };
        for (String[] c : codes) {
            TABLE_CODES.put(c[0], c[1]);
        }
    }

    private final Connection db;
    private final HttpServer http;

    private BackOffice(String address) throws IOException, SQLException {
        // registered from this class loader too: each Robolectric sandbox (e.g. a test in native
        // graphics mode) loads its own copy of the driver
        org.h2.Driver.load();
        db = DriverManager.getConnection("jdbc:h2:mem:backoffice" + INSTANCES.incrementAndGet()
                + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        try (InputStream in = BackOffice.class.getResourceAsStream("backoffice.sql");
             Statement st = db.createStatement()) {
            if (in == null) {
                throw new IOException("backoffice.sql is not on the class path");
            }
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)--.*$", "");
            for (String sql : script.split(";\\s*\\n")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/ordercounter/verifications.php", ex -> serve(ex, this::verifications));
        http.createContext("/ordercounter/menugrabber.php", ex -> serve(ex, this::menugrabber));
        http.createContext("/ordercounter/orderadder.php", ex -> serve(ex, r -> post(r, false)));
        http.createContext("/ordercounter/orderkiosk.php", ex -> serve(ex, r -> post(r, true)));
        http.createContext("/ordercounter/images/", this::image);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    // ------------------------------------------------------------------ API for tests and run

    /** Starts a stand-in on address:80 with a fresh store seeded from backoffice.sql. */
    public static BackOffice start(String address) throws IOException, SQLException {
        return new BackOffice(address);
    }

    /** Stops serving and drops the store. */
    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        synchronized (db) {
            try {
                db.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sets a back-office setting for every tablet: a column of settings_pos or of terminal_settings
     * (e.g. kiosk_mode, hostess_app, submit_live_orders), or a backoffice_config entry. A change
     * raises the menu version, as the back office does, so a connecting tablet syncs again.
     */
    public void setSetting(String name, String value) {
        synchronized (db) {
            for (String table : new String[] {"settings_pos", "terminal_settings"}) {
                List<Map<String, Object>> column = query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                        + " WHERE TABLE_NAME = ? AND LOWER(COLUMN_NAME) = LOWER(?)", table, name);
                if (!column.isEmpty() && !name.toLowerCase().startsWith("srv_")) {
                    execute("UPDATE " + table + " SET \"" + column.get(0).get("COLUMN_NAME") + "\" = ?", value);
                    execute("UPDATE backoffice_config SET val = CAST(CAST(val AS INT) + 1 AS VARCHAR) WHERE name = 'menu_change'");
                    return;
                }
            }
            if (execute("UPDATE backoffice_config SET val = ? WHERE name = ?", value, name) == 0) {
                throw new IllegalArgumentException("no setting " + name);
            }
        }
    }

    /** Rows of a parameterized query, each a map from column label to value. */
    public List<Map<String, Object>> query(String sql, Object... params) {
        synchronized (db) {
            try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        row.put(md.getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
                return rows;
            } catch (SQLException e) {
                throw new IllegalStateException(sql, e);
            }
        }
    }

    /** Runs a parameterized INSERT/UPDATE/DELETE on the store; returns the rows changed. */
    public int execute(String sql, Object... params) {
        synchronized (db) {
            try (PreparedStatement ps = prepare(sql, params)) {
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException(sql, e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One request: the raw query parameters, the decoded form fields of a post. */
    private static final class Request {
        final Map<String, String> params;
        final Map<String, String> form;

        Request(Map<String, String> params, Map<String, String> form) {
            this.params = params;
            this.form = form;
        }
    }

    private interface Handler {
        String handle(Request r) throws SQLException;
    }

    private void serve(HttpExchange ex, Handler handler) throws IOException {
        try {
            Map<String, String> params = decode(ex.getRequestURI().getRawQuery());
            Map<String, String> form = "POST".equals(ex.getRequestMethod())
                    ? decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))
                    : new HashMap<>();
            String body;
            synchronized (db) {
                db.setAutoCommit(false);
                try {
                    body = handler.handle(new Request(params, form));
                    db.commit();
                } catch (SQLException | RuntimeException e) {
                    db.rollback();
                    throw e;
                } finally {
                    db.setAutoCommit(true);
                }
            }
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                send(ex, 200, "application/json; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (SQLException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decode(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.ISO_8859_1), URLDecoder.decode(v, StandardCharsets.ISO_8859_1));
        }
        return map;
    }

    /** The key "bfr=" + base key + base36(unix seconds) must carry the configured base key and a time near now. */
    private boolean keyOk(Request r) throws SQLException {
        String key = r.params.get("bfr");
        String base = config("base_key");
        if (key == null || !key.startsWith(base) || key.length() == base.length()) {
            return false;
        }
        try {
            long sent = Long.parseLong(key.substring(base.length()), 36);
            return Math.abs(now() - sent) <= Long.parseLong(config("key_window"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ GET verifications.php

    private String verifications(Request r) throws SQLException {
        String code = r.params.get("qxd");
        if ("test".equals(code)) {
            if (!keyOk(r)) {
                return "[{\"badkey\":\"Bad Key\"}]";
            }
            String state = device(r.params.get("mac"));
            if (!"success".equals(state)) {
                return "[{\"test\":" + json(state) + "}]";
            }
            return "[{\"test\":" + json("success:" + config("menu_change") + ":" + config("menu_name")) + "}]";
        }
        if ("tyt".equals(code)) {
            if (!keyOk(r)) {
                return "[{\"invalid\":\"Bad Key\"}]";
            }
            List<Map<String, Object>> rows = query("SELECT * FROM employees WHERE srv_pin = ?", r.params.getOrDefault("mlu", ""));
            if (rows.isEmpty()) {
                return "[{\"invalid\":\"password\"}]";
            }
            if (!"Y".equals(rows.get(0).get("clocked_in"))) {
                return "[{\"invalid\":\"clock\"}]";
            }
            return json(rows);
        }
        return null;
    }

    /** The MAC registry: success for an activated tablet; an unknown one is registered, not yet active. */
    private String device(String mac) throws SQLException {
        if (mac == null || !MAC.matcher(mac).matches()) {
            return "invalid mac";
        }
        List<Map<String, Object>> rows = query("SELECT active FROM devices WHERE mac = ?", mac);
        if (rows.isEmpty()) {
            execute("INSERT INTO devices(mac, active, terminal_name) VALUES (?, 'N', ?)", mac, mac);
            return "new";
        }
        return "Y".equals(rows.get(0).get("active")) ? "success" : "not allowed";
    }

    // ------------------------------------------------------------------ GET menugrabber.php

    private String menugrabber(Request r) throws SQLException {
        String code = r.params.get("qxd");
        if (code == null) {
            return null;
        }
        if (!keyOk(r)) {
            return "[{\"badkey\":\"Bad Key\"}]";
        }
        String table = TABLE_CODES.get(code);
        if (table != null) {
            return json(query("SELECT * FROM " + table));
        }
        String open = "SELECT id FROM orders_pending WHERE status = 'O'";
        switch (code) {
            case "bvc": {
                List<Map<String, Object>> rows = query("SELECT * FROM terminal_settings WHERE srv_mac = ?", r.params.getOrDefault("mac", ""));
                return json(rows.isEmpty() ? query("SELECT * FROM terminal_settings WHERE srv_mac = '*'") : rows);
            }
            case "synced":
                return "[{\"synced\":" + json(config("menu_change") + ":" + config("menu_name")) + "}]";
            case "":
                return json(query("SELECT * FROM pending_order WHERE id IN (" + open + ") ORDER BY unique_id"));
            case "boom":
                return json(query("SELECT * FROM orders_tickets WHERE order_id IN (" + open + ")"));
            case "beee":
                return json(query("SELECT * FROM orders_coupons WHERE order_id IN (" + open + ")"));
            case "bric":
                return json(query("SELECT * FROM orders_credit WHERE order_id IN (" + open + ")"));
            case "qpu":
            case "qpv":
                return pending("status = 'O'", "id IN (" + open + ")");
            case "qpw": {
                long since = number(r.params.get("lli"));
                return pending("srv_changed >= " + since, "srv_changed >= " + since);
            }
            case "qtj": {
                long since = number(r.params.get("tmp"));
                return "[" + json(query("SELECT * FROM tables_info WHERE srv_changed >= ?", since))
                        + "," + json(query("SELECT * FROM tables_orders WHERE srv_changed >= ?", since))
                        + "," + json(query("SELECT * FROM tables_assign_sections WHERE srv_changed >= ?", since))
                        + "," + json(query("SELECT * FROM tables_users WHERE srv_changed >= ?", since))
                        + "," + json(query("SELECT * FROM tables_times WHERE timestamp >= ?", since)) + "]";
            }
            case "qpx":
                return json(query("SELECT table_id, hostess_status FROM tables_info ORDER BY table_id"));
            default:
                return null;
        }
    }

    /**
     * [{"time":now}, orders_pending, pending_order, pending_options]: the orders and item lines
     * picked by the two conditions, each line with all its options (the tablet drops a returned
     * line's options before storing these).
     */
    private String pending(String orderWhere, String itemWhere) throws SQLException {
        List<Map<String, Object>> lines = query("SELECT * FROM pending_order WHERE " + itemWhere + " ORDER BY unique_id");
        StringBuilder ids = new StringBuilder("-1");
        for (Map<String, Object> line : lines) {
            ids.append(',').append(line.get("unique_id"));
        }
        return "[{\"time\":" + now() + "},"
                + json(query("SELECT * FROM orders_pending WHERE " + orderWhere + " ORDER BY id")) + ","
                + json(lines) + ","
                + json(query("SELECT * FROM pending_options WHERE unique_id IN (" + ids + ") ORDER BY srv_option_id")) + "]";
    }

    // ------------------------------------------------------------------ images/

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ordercounter/images/".length());
        List<Map<String, Object>> rows = query("SELECT * FROM images WHERE file_name = ?", name);
        if (rows.isEmpty()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        Map<String, Object> row = rows.get(0);
        BufferedImage img = new BufferedImage((Integer) row.get("width"), (Integer) row.get("height"), BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt((String) row.get("color"), 16)).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ------------------------------------------------------------------ POST orderadder.php / orderkiosk.php

    /** A post's fields: the headers and the item/option entries, each in index order. */
    private static final class Post {
        final List<String> headers = new ArrayList<>();
        final List<Map<String, String>> entries = new ArrayList<>();
        final Map<String, String> form;

        Post(Map<String, String> form) {
            this.form = form;
            TreeMap<Integer, String> types = new TreeMap<>();
            for (Map.Entry<String, String> f : form.entrySet()) {
                if (f.getKey().startsWith("type[")) {
                    types.put(Integer.parseInt(f.getKey().substring(5, f.getKey().length() - 1)), f.getValue());
                }
            }
            for (Map.Entry<Integer, String> t : types.entrySet()) {
                String i = "[" + t.getKey() + "]";
                if ("header".equals(t.getValue())) {
                    headers.add(form.getOrDefault("headers" + i, ""));
                } else {
                    Map<String, String> entry = new HashMap<>();
                    entry.put("type", t.getValue());
                    for (Map.Entry<String, String> f : form.entrySet()) {
                        if (f.getKey().endsWith(i) && !f.getKey().startsWith("type[")) {
                            entry.put(f.getKey().substring(0, f.getKey().length() - i.length()), f.getValue());
                        }
                    }
                    entries.add(entry);
                }
            }
        }

        /** The value of a key:value header (split at the first colon), or null. */
        String get(String key) {
            for (String h : headers) {
                if (h.startsWith(key + ":")) {
                    return h.substring(key.length() + 1);
                }
            }
            return null;
        }

        boolean flag(String name) {
            return headers.contains(name);
        }

        String mac() {
            for (String h : headers) {
                if (h.startsWith("mac-")) {
                    return h.substring(4);
                }
            }
            return null;
        }
    }

    private String post(Request r, boolean kiosk) throws SQLException {
        if (!keyOk(r)) {
            return reply("Bad Key");
        }
        Post p = new Post(r.form);
        String state = device(p.mac());
        if (!"success".equals(state)) {
            return reply(state);
        }
        if (kiosk) {
            return kioskOrder(p);
        }
        if (p.flag("queries")) {
            return reply(runQueries(p));
        }
        if (p.flag("void_order")) {
            return reply(voidOrder(p));
        }
        if (p.get("giftcard") != null) {
            return reply(giftcard(p.get("giftcard")));
        }
        if (p.get("table_status") != null) {
            int n = execute("UPDATE tables_info SET hostess_status = ?, timestamp = ? WHERE table_id = ?",
                    p.get("table_status"), now(), number(p.get("tablenum")));
            return reply(n == 1 ? "host_updated" : "unknown table");
        }
        if (p.get("numguests") != null) {
            int n = execute("UPDATE tables_info SET numGuests = ?, timestamp = ? WHERE table_id = ?",
                    number(p.get("numguests")), now(), number(p.get("tablenum")));
            return reply(n == 1 ? "num_updated" : "unknown table");
        }
        if (p.get("guest_check") != null) {
            execute("INSERT INTO print_jobs(mac_address, order_id, guest_check) VALUES (?, ?, ?)",
                    p.mac(), number(p.get("order_id")), p.get("guest_check"));
            return reply("printed");
        }
        if (p.get("auth_total") != null) {
            return reply("return_id:" + credit(p, number(p.get("order_id"))));
        }
        if (p.get("payments") != null) {
            return reply(payment(p, number(p.get("order_id"))));
        }
        if (p.get("test_id") != null) {
            List<String> idMap = new ArrayList<>();
            String answer = order(p, idMap);
            return "[{\"reply\":" + json(answer) + "}" + (idMap.isEmpty() ? "" : "," + idMapJson(idMap)) + "]";
        }
        return reply("unknown request");
    }

    /** K2: the kiosk's order, its invoice and its card payment in one post. */
    private String kioskOrder(Post p) throws SQLException {
        List<String> idMap = new ArrayList<>();
        String answer = order(p, idMap);
        if (answer.startsWith("added:") || answer.startsWith("updated:")) {
            int orderId = Integer.parseInt(answer.split(":")[1]);
            String paid = payment(p, orderId);
            if (!paid.startsWith("paid:")) {
                return reply(paid);
            }
            int credit = credit(p, orderId);
            execute("UPDATE orders_credit SET invoice_id = ? WHERE credit_id = ?", number(paid.substring(5)), credit);
            answer += ":return_id:" + credit;
        }
        return "[{\"reply\":" + json(answer) + "}" + (idMap.isEmpty() ? "" : "," + idMapJson(idMap)) + "]";
    }

    /** Submit: creates or extends an order, its item lines and options; answers added:/updated:/delayed:<order id>. */
    private String order(Post p, List<String> idMap) throws SQLException {
        String mac = p.mac();
        int employee = (int) number(p.get("employee"));
        String method = p.get("method") == null ? "" : p.get("method");
        int testId = (int) number(p.get("test_id"));
        String known = p.get("order_id") != null ? p.get("order_id") : p.get("returned_id");
        int orderId;
        boolean added = known == null;
        if (!added) {
            orderId = (int) number(known);
            if (query("SELECT id FROM orders_pending WHERE id = ?", orderId).isEmpty()) {
                return "unknown order";
            }
        } else {
            List<Map<String, Object>> dup = query("SELECT r.order_id FROM tablet_received_orders r JOIN orders_pending o ON o.id = r.order_id"
                    + " WHERE r.mac_address = ? AND r.test_id = ? AND o.status = 'O'", mac, testId);
            if (!dup.isEmpty()) {
                return "delayed:" + dup.get(0).get("order_id");
            }
            String orderNum = p.get("CustomerName") != null ? p.get("CustomerName") : p.get("CustomerNumber");
            orderId = insert("INSERT INTO orders_pending(terminal, method, ready_date, order_num, srv_employee_id, srv_name, srv_table_id,"
                    + " srv_num_guests, srv_mac, srv_test_id) VALUES (?,?,?,?,?,?,?,?,?,?)",
                    terminal(mac), methodCode(method), date(), orderNum == null ? "" : orderNum, employee, p.get("name"),
                    number(p.get("table_id")), number(p.get("num_guests")), mac, testId);
            if (orderNum == null) {
                execute("UPDATE orders_pending SET order_num = CAST(id AS VARCHAR) WHERE id = ?", orderId);
            }
            execute("INSERT INTO orders_tickets(order_id, ticket) VALUES (?, 1)", orderId);
            execute("INSERT INTO tablet_received_orders VALUES (?, ?, ?)", mac, testId, orderId);
        }
        if ("Table".equals(method) && number(p.get("table_id")) > 0) {
            seat(orderId, (int) number(p.get("table_id")), (int) number(p.get("num_guests")), employee);
        }
        Map<String, Integer> lines = new HashMap<>();
        for (Map<String, String> e : p.entries) {
            if ("item".equals(e.get("type"))) {
                if ("D".equals(e.get("deleteItem"))) {
                    execute("DELETE FROM pending_options WHERE unique_id = ? AND id = ?", number(e.get("id")), orderId);
                    execute("DELETE FROM pending_order WHERE unique_id = ? AND id = ?", number(e.get("id")), orderId);
                    continue;
                }
                int uid = itemLine(orderId, mac, employee, e);
                lines.put(e.get("id"), uid);
                idMap.add(e.get("id") + ":" + uid);
            } else if ("option".equals(e.get("type")) && lines.containsKey(e.get("id"))) {
                optionLine(orderId, mac, lines.get(e.get("id")), e);
            }
        }
        execute("UPDATE orders_pending SET srv_changed = ? WHERE id = ?", now(), orderId);
        if (p.flag("continue") || p.flag("end")) {
            // The Continue / End buttons' flag: the last one sent is kept with the order.
            execute("UPDATE orders_pending SET srv_flag = ? WHERE id = ?", p.flag("end") ? "end" : "continue", orderId);
        }
        return (added ? "added:" : "updated:") + orderId;
    }

    private int itemLine(int orderId, String mac, int employee, Map<String, String> e) throws SQLException {
        int itemId = (int) number(e.get("itemID"));
        BigDecimal price = decimal(e.get("price"));
        List<Map<String, Object>> menu = query("SELECT i.*, m.print_priority AS menu_priority FROM menu_items i"
                + " LEFT JOIN menu_menus m ON m.menu_id = i.menu_id WHERE i.item_id = ?", itemId);
        String name = e.get("itemName");
        Object priority = "1", printer1 = e.get("printer1"), printer2 = e.get("printer2"), isApp = "N";
        Object taxcode = e.get("taxcode"), oriPrice = price;
        if (!menu.isEmpty()) {
            Map<String, Object> m = menu.get(0);
            if (name == null) {
                name = (String) m.get("item_name");
                printer1 = m.get("printer");
                printer2 = m.get("printer2");
                taxcode = m.get("taxable");
                oriPrice = m.get("item_price");
            }
            priority = m.get("menu_priority") == null ? "1" : m.get("menu_priority");
            isApp = m.get("isApp");
        }
        return insert("INSERT INTO pending_order(id, terminal, timestamp, itemID, price, quantity, item_name, print_priority, seat, taxcode,"
                + " printer1, printer2, isApp, oriPrice, user_id, srv_local_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                orderId, terminal(mac), number(e.get("timestamp")), itemId, price, decimal(e.get("qty")), name == null ? "" : name,
                priority, number(e.get("seat")), number(String.valueOf(taxcode)), number(String.valueOf(printer1)),
                number(String.valueOf(printer2)), isApp, oriPrice, employee, number(e.get("id")));
    }

    private void optionLine(int orderId, String mac, int uid, Map<String, String> e) throws SQLException {
        int optionId = (int) number(e.get("optionID"));
        List<Map<String, Object>> menu = query("SELECT option_name, option_price, print_priority FROM menu_options WHERE option_id = ?", optionId);
        String name = e.get("optionName");
        Object oriPrice = decimal(e.get("price")), priority = 1;
        if (!menu.isEmpty()) {
            if (name == null) {
                name = (String) menu.get(0).get("option_name");
                oriPrice = menu.get(0).get("option_price");
            }
            priority = menu.get(0).get("print_priority");
        }
        execute("INSERT INTO pending_options(unique_id, id, terminal, timestamp, optionID, price, option_name, modifier, oriPrice,"
                + " print_priority, qty_mod) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                uid, orderId, terminal(mac), number(e.get("timestamp")), optionId, decimal(e.get("price")), name == null ? "" : name,
                e.getOrDefault("mod", ""), oriPrice, priority, number(e.getOrDefault("qty", "1")));
    }

    /** A table order takes its table: the first server to seat it owns it. */
    private void seat(int orderId, int table, int guests, int employee) throws SQLException {
        boolean fresh = query("SELECT table_id FROM tables_orders WHERE table_id = ? AND order_id = ?", table, orderId).isEmpty();
        execute("UPDATE tables_info SET status = 1, server_id = CASE WHEN server_id = 0 THEN ? ELSE server_id END, numGuests = ?,"
                + " timestamp = ? WHERE table_id = ?", employee, guests, now(), table);
        if (fresh) {
            execute("MERGE INTO tables_orders(table_id, order_id, ticket_id, gratuity, srv_changed) KEY(table_id) VALUES (?, ?, 1, 'N', ?)",
                    table, orderId, now());
            execute("INSERT INTO tables_users(table_id, user_id, transfer) VALUES (?, ?, 'N')", table, employee);
            execute("INSERT INTO tables_times VALUES (?, ?, ?, 'O')", employee, table, now());
        }
    }

    /** Void: the order and its lines are closed unpaid-but-settled; its table is freed. */
    private String voidOrder(Post p) throws SQLException {
        long orderId = number(p.get("order_id"));
        if (execute("UPDATE orders_pending SET status = 'V', paid = 'Y' WHERE id = ? AND status = 'O'", orderId) == 0) {
            return "unknown order";
        }
        execute("UPDATE pending_order SET status = 'V' WHERE id = ?", orderId);
        for (Map<String, Object> t : query("SELECT table_id FROM tables_orders WHERE order_id = ?", orderId)) {
            Object table = t.get("table_id");
            execute("UPDATE tables_info SET status = 0, server_id = 0, numGuests = 0, timestamp = ? WHERE table_id = ?", now(), table);
            execute("DELETE FROM tables_orders WHERE table_id = ?", table);
            execute("DELETE FROM tables_users WHERE table_id = ?", table);
            execute("INSERT INTO tables_times VALUES (?, ?, ?, 'C')", number(p.get("employee")), table, now());
        }
        return "voided";
    }

    /** P1 (and the kiosk's): records the invoice once per tablet invoice; answers paid:<invoice> or repaid:<invoice>:<who>. */
    private String payment(Post p, long orderId) throws SQLException {
        String mac = p.mac();
        long tabletInvoice = number(p.get("invoice_id"));
        long ticket = p.get("ticket_id") == null ? 1 : number(p.get("ticket_id"));
        List<Map<String, Object>> before = query("SELECT i.invoice_id, e.fname, e.lname FROM tablet_invoices t"
                + " JOIN invoices i ON i.invoice_id = t.server_invoice_id LEFT JOIN employees e ON e.employee_id = i.employee_id"
                + " WHERE t.mac_address = ? AND t.invoice_id = ?", mac, tabletInvoice);
        if (before.isEmpty() && orderId > 0) {
            before = query("SELECT i.invoice_id, e.fname, e.lname FROM invoices i LEFT JOIN employees e ON e.employee_id = i.employee_id"
                    + " WHERE i.order_id = ? AND i.ticket_id = ? AND EXISTS (SELECT 1 FROM orders_tickets t WHERE t.order_id = i.order_id"
                    + " AND t.ticket = i.ticket_id AND t.paid = 'Y')", orderId, ticket);
        }
        if (!before.isEmpty()) {
            Map<String, Object> b = before.get(0);
            String who = b.get("fname") == null ? "the back office" : b.get("fname") + " " + b.get("lname");
            return "repaid:" + b.get("invoice_id") + ":" + who;
        }
        String[] pay = (p.get("payments") == null ? "0:0:0:0" : p.get("payments")).split(":");
        boolean close = "Y".equals(p.get("close"));
        int invoice = insert("INSERT INTO invoices(order_id, ticket_id, mac_address, tablet_invoice_id, employee_id, method, table_id, num_guests,"
                + " printer, subtotal, tax_amount, discount, total, change_amt, gratuity, date, till, cash_paid, credit_paid, giftcard_paid,"
                + " check_paid, payments_tips, closed) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                orderId, ticket, mac, tabletInvoice, number(p.get("employee")), p.get("method"), number(p.get("table")),
                number(p.get("num_guests")), p.get("printer") == null ? "" : p.get("printer").trim(), decimal(p.get("subtotal")),
                decimal(p.get("tax_amount")), decimal(p.get("discount")), decimal(p.get("total")), decimal(p.get("change")),
                decimal(p.get("gratuity")), p.get("date"), number(p.get("till")), decimal(part(pay, 0)), decimal(part(pay, 1)),
                decimal(part(pay, 2)), decimal(part(pay, 3)), p.get("payments_tips") == null ? "" : p.get("payments_tips"),
                close ? "Y" : "N");
        execute("INSERT INTO tablet_invoices VALUES (?, ?, ?)", mac, tabletInvoice, invoice);
        execute("MERGE INTO orders_tickets(order_id, ticket, paid, cash_paid, credit_paid, giftcard_paid, check_paid) KEY(order_id, ticket)"
                + " VALUES (?, ?, 'Y', ?, ?, ?, ?)", orderId, ticket, decimal(part(pay, 0)), decimal(part(pay, 1)),
                decimal(part(pay, 2)), decimal(part(pay, 3)));
        execute("UPDATE orders_credit SET invoice_id = ? WHERE order_id = ? AND invoice_id = 0", invoice, orderId);
        if (close) {
            execute("UPDATE orders_pending SET paid = 'Y', status = 'C' WHERE id = ?", orderId);
            execute("UPDATE pending_order SET status = 'C' WHERE id = ?", orderId);
        }
        return "paid:" + invoice;
    }

    /** P2: an approved card sale; answers return_id:<credit id>. */
    private int credit(Post p, long orderId) throws SQLException {
        return insert("INSERT INTO orders_credit(order_id, date, amount, cardholder, issuer, approved, user_id, proc_type, transaction_token,"
                + " acq_ref_data, ocpp_term, srv_local_credit_id) VALUES (?,?,?,?,?,'A',?,?,?,?,?,?)",
                orderId, date(), decimal(p.get("auth_total")), p.get("ccname") == null ? "" : p.get("ccname"),
                p.get("card_type") == null ? "" : p.get("card_type"), number(p.get("employee")),
                p.get("proc_type") == null ? "" : p.get("proc_type"), p.get("token") == null ? "" : p.get("token"),
                p.get("acq_ref") == null ? "" : p.get("acq_ref"), terminal(p.mac()), number(p.get("local_credit_id")));
    }

    private String giftcard(String number) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT balance, active FROM giftcards WHERE giftcard_num = ?", number.trim());
        if (rows.isEmpty()) {
            return "Invalid Card";
        }
        if (!"Y".equals(rows.get(0).get("active"))) {
            return "Card Not Active";
        }
        return "Balance: $" + ((BigDecimal) rows.get(0).get("balance")).setScale(2).toPlainString();
    }

    /** The tablet's queued SQL, run in id order when every statement is one the tablet queues. */
    private String runQueries(Post p) throws SQLException {
        TreeMap<Long, String> queued = new TreeMap<>();
        for (Map.Entry<String, String> f : p.form.entrySet()) {
            if (f.getKey().startsWith("queries[")) {
                String i = f.getKey().substring("queries".length());
                queued.put(number(p.form.get("id" + i)), f.getValue().trim());
            }
        }
        for (String sql : queued.values()) {
            if (!"FRESHSTART".equals(sql) && !allowed(sql)) {
                return "refused: " + sql;
            }
        }
        try (Statement st = db.createStatement()) {
            for (String sql : queued.values()) {
                if (!"FRESHSTART".equals(sql)) {
                    st.executeUpdate(sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql);
                }
            }
        }
        return "ran";
    }

    private static boolean allowed(String sql) {
        for (Pattern q : QUERIES) {
            if (q.matcher(sql).matches()) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    private int insert(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    private String config(String name) throws SQLException {
        return (String) query("SELECT val FROM backoffice_config WHERE name = ?", name).get(0).get("val");
    }

    private String terminal(String mac) throws SQLException {
        List<Map<String, Object>> rows = query("SELECT terminal_name FROM devices WHERE mac = ?", mac);
        return rows.isEmpty() ? mac : (String) rows.get(0).get("terminal_name");
    }

    private static String methodCode(String method) {
        switch (method) {
            case "Table": return "L";
            case "For Here": return "F";
            case "To Go": return "G";
            case "Drive Thru": return "U";
            case "Takeout": return "T";
            case "kiosk": return "K";
            default: return method.isEmpty() ? "F" : method.substring(0, 1);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static String part(String[] parts, int i) {
        return i < parts.length ? parts[i] : "0";
    }

    /** A number sent as text ("3", "3.0", "" or missing = 0). */
    private static long number(String s) {
        return decimal(s).longValue();
    }

    private static BigDecimal decimal(String s) {
        try {
            return s == null || s.isBlank() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String reply(String token) {
        return "[{\"reply\":" + json(token) + "}]";
    }

    private static String idMapJson(List<String> idMap) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < idMap.size(); i++) {
            sb.append(i == 0 ? "" : ",").append("{\"").append(i + 1).append("\":").append(json(idMap.get(i))).append('}');
        }
        return sb.append(']').toString();
    }

    /** Rows as a JSON array of objects keyed by column label; srv_ columns stay on the server. */
    private static String json(List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (int r = 0; r < rows.size(); r++) {
            sb.append(r == 0 ? "{" : ",{");
            boolean first = true;
            for (Map.Entry<String, Object> c : rows.get(r).entrySet()) {
                if (c.getKey().toLowerCase().startsWith("srv_")) {
                    continue;
                }
                sb.append(first ? "" : ",").append(json(c.getKey())).append(':');
                first = false;
                Object v = c.getValue();
                if (v instanceof BigDecimal) {
                    BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
                    sb.append(d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString());
                } else if (v instanceof Number) {
                    sb.append(v);
                } else {
                    sb.append(json(v == null ? "" : v.toString()));
                }
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
