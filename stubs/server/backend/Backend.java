// Stand-in for the restaurant's backend server, which can't be had here: a small working server
// (JDK HttpServer, org.json) for every endpoint the app calls. The menu, lunch sets, events,
// restaurant contacts and starting discount come from data.json beside this folder, its images
// from media/; users, tables, bills and visits are kept in memory. A user is known by the Authenth
// token handed out at registration; an unknown token gets {"resp":"negative"} and no user's data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private final File dir;
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private int nextUserId = 1, nextDeliveryId = 1;

    static class User {
        String id, token, name = "", surname = "", email = "", phone = "", birthday = "None", table;
        double discount;
        List<JSONObject> bill = new ArrayList<>();
        List<Check> checks = new ArrayList<>();
    }

    static class Check {
        String date, time;
        double total;
        JSONArray lines = new JSONArray();
    }

    /** Starts on a free port of 127.0.0.1, serving the data in dir (stubs/server). */
    public Backend(File dir) throws IOException, JSONException {
        this.dir = dir;
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            File file = new File(dir, path.substring(1));
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, file.isFile() ? 200 : 404, bytes);
            return;
        }
        JSONObject reply;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            reply = answer(path, exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authenth"), body);
        } catch (JSONException e) {
            send(exchange, 400, new byte[0]);
            return;
        }
        if (reply == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, String method, String token, JSONObject body) throws JSONException {
        switch (path) {
            case "/users/create-info/":
                return createInfo(body);
            case "/users/save_phone/":
                return savePhone(body);
            case "/info/meals-create/":
                return new JSONObject().put("data", withUrls(data.getJSONArray("meals")))
                        .put("categories", data.getJSONArray("categories"))
                        .put("subcategories", data.getJSONArray("subcategories"))
                        .put("subsubcategories", data.getJSONArray("subsubcategories"))
                        .put("is_wine", data.getJSONArray("is_wine")).put("is_bar", data.getJSONArray("is_bar"))
                        .put("lunch_enabled", data.getBoolean("lunch_enabled"))
                        .put("meals_enabled", data.getBoolean("meals_enabled"));
            case "/info/get-lunch-items/":
                return new JSONObject().put("categories", data.getJSONArray("lunch_categories"))
                        .put("sets", data.getJSONArray("lunch_sets"));
            case "/info/new-events-create/":
                return new JSONObject().put("data", withUrls(data.getJSONArray("events")));
            case "/info/events-create-woimage/":
                JSONObject event = find(withUrls(data.getJSONArray("events")), body.optString("id"));
                if (event == null) {
                    return negative("Событие не найдено");
                }
                return new JSONObject().put("data", new JSONObject().put("id", event.getString("id"))
                        .put("name", event.getString("name")).put("desc", event.getString("desc")).put("url", event.getString("url")));
        }
        User user = token == null ? null : users.get(token);
        if (user == null) {
            return path.startsWith("/users/") || path.startsWith("/info/") ? negative("Пользователь не найден") : null;
        }
        switch (path) {
            case "/users/edit_info/":
                if (method.equals("POST")) {
                    user.name = body.optString("name", user.name);
                    user.surname = body.optString("surname", user.surname);
                    user.email = body.optString("email", user.email);
                    user.phone = body.optString("phone", user.phone);
                    user.birthday = body.optString("birthday", user.birthday);
                    return positive();
                }
                return new JSONObject().put("name", user.name).put("surname", user.surname).put("email", user.email)
                        .put("phone", user.phone).put("birthday", user.birthday).put("uri", "");
            case "/users/check/":
                return new JSONObject().put("discount", Double.toString(user.discount));
            case "/users/money/":
                int meals = 0;
                double total = 0;
                for (Check check : user.checks) {
                    total += check.total;
                    for (int i = 0; i < check.lines.length(); i++) {
                        meals += Integer.parseInt(check.lines.getJSONObject(i).getString("quantity"));
                    }
                }
                JSONObject restaurant = data.getJSONObject("restaurant");
                return new JSONObject().put("visits", Integer.toString(dates(user).size())).put("meals", Integer.toString(meals))
                        .put("total", String.format("%.2f", total)).put("discount", Double.toString(user.discount))
                        .put("name_l", restaurant.getString("name_l")).put("email_l", restaurant.getString("email_l"))
                        .put("phone_l", restaurant.getString("phone_l")).put("addr_l", restaurant.getString("addr_l"))
                        .put("min", restaurant.getDouble("min"));
            case "/users/in_table/":
                return new JSONObject().put("in_table", user.table != null);
            case "/info/put_user/":
                String table = body.optString("table").trim();
                if (!contains(data.getJSONArray("tables"), table)) {
                    return negative("Нет такого стола: " + table);
                }
                if (!table.equals(user.table)) {
                    user.bill.clear();
                }
                user.table = table;
                return positive().put("table", table);
            case "/users/waiters/":
                return user.table == null ? negative("Вы не за столом") : positive().put("msg", "Официант идёт к столу " + user.table);
            case "/users/order-meal-jsarray/":
                return order(user, body.getJSONArray("data"));
            case "/users/get-ordered-meals-to-pay/":
                double sum = 0, withDiscount = 0;
                JSONArray rows = new JSONArray();
                for (JSONObject line : user.bill) {
                    double lineTotal = line.getDouble("total");
                    sum += lineTotal;
                    withDiscount += line.getBoolean("isDiscount") ? lineTotal * (1 - user.discount) : lineTotal;
                    rows.put(new JSONObject().put("meal", line.getString("meal")).put("quantity", line.getString("quantity"))
                            .put("total", line.getString("total")).put("subcategory", line.getString("subcategory")));
                }
                return new JSONObject().put("data", rows).put("total", sum).put("total_with_discount", withDiscount);
            case "/users/delivery-id/":
                return positive().put("delivery_id", Integer.toString(nextDeliveryId++));
            case "/info/get-history-time/":
                JSONArray times = new JSONArray();
                for (String date : dates(user)) {
                    times.put(new JSONObject().put("time", date));
                }
                return new JSONObject().put("data", times);
            case "/info/get-history/":
                JSONArray checks = new JSONArray();
                for (Check check : user.checks) {
                    if (check.date.equals(body.optString("time"))) {
                        checks.put(new JSONObject().put("time", check.time).put("total", String.format("%.2f", check.total))
                                .put("meals", check.lines));
                    }
                }
                return new JSONObject().put("data", checks);
        }
        return null;
    }

    /** The registration form: e-mail and phone are required, an e-mail registers once. */
    private JSONObject createInfo(JSONObject body) throws JSONException {
        String email = body.optString("email").trim(), phone = body.optString("phone_number").trim();
        if (email.isEmpty() || phone.isEmpty()) {
            return negative("Укажите e-mail и телефон");
        }
        if (byEmail(email) != null) {
            return negative("Этот e-mail уже зарегистрирован");
        }
        User user = newUser(email);
        user.name = body.optString("name");
        user.surname = body.optString("surname");
        user.phone = phone;
        return positive().put("access_token", user.token).put("id", user.id).put("phone", user.phone)
                .put("discount", Double.toString(user.discount));
    }

    /**
     * After a sign-in: the phone is required and may not be another user's ("None" asks for it
     * again); the signed-in e-mail finds the user or registers a new one.
     */
    private JSONObject savePhone(JSONObject body) throws JSONException {
        String email = body.optString("email").trim(), phone = body.optString("phone").trim();
        User user = byEmail(email);
        for (User other : users.values()) {
            if (other != user && other.phone.equals(phone)) {
                phone = "";
            }
        }
        if (phone.isEmpty() || email.isEmpty()) {
            return new JSONObject().put("access_token", "None").put("status", "negative");
        }
        if (user == null) {
            user = newUser(email);
        }
        user.name = body.optString("name");
        user.surname = body.optString("surname");
        user.phone = phone;
        user.birthday = body.optString("birthday", user.birthday);
        return new JSONObject().put("access_token", user.token).put("discount", user.discount).put("id", user.id)
                .put("email", user.email).put("status", "positive");
    }

    /**
     * An order from the table: every entry must name a dish of the menu by its id, otherwise the
     * unknown ones come back as not_correct and nothing is taken. Prices are the menu's.
     */
    private JSONObject order(User user, JSONArray entries) throws JSONException {
        if (user.table == null) {
            return negative("Вы не за столом");
        }
        JSONArray unknown = new JSONArray();
        Check check = new Check();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject meal = find(data.getJSONArray("meals"), entry.optString("id"));
            if (meal == null) {
                unknown.put(new JSONObject().put("name", entry.optString("name")));
                continue;
            }
            int quantity = (int) Double.parseDouble(entry.optString("amount", "1"));
            double total = quantity * Double.parseDouble(meal.getString("price"));
            JSONObject subcategory = find(data.getJSONArray("subcategories"), meal.getString("subcategory"));
            check.total += total;
            check.lines.put(new JSONObject().put("meal", meal.getString("name")).put("quantity", Integer.toString(quantity))
                    .put("total", Double.toString(total)).put("isDiscount", meal.getBoolean("isDiscount"))
                    .put("subcategory", subcategory == null ? "default" : subcategory.getString("name")));
        }
        if (unknown.length() > 0) {
            return new JSONObject().put("resp", "not_correct").put("items", unknown);
        }
        Date now = new Date();
        check.date = new SimpleDateFormat("dd.MM.yyyy").format(now);
        check.time = new SimpleDateFormat("HH:mm").format(now);
        user.checks.add(check);
        for (int i = 0; i < check.lines.length(); i++) {
            user.bill.add(check.lines.getJSONObject(i));
        }
        return positive();
    }

    private User newUser(String email) {
        User user = new User();
        user.id = Integer.toString(nextUserId++);
        user.token = UUID.randomUUID().toString();
        user.email = email;
        user.discount = data.optDouble("discount", 0);
        users.put(user.token, user);
        return user;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static Set<String> dates(User user) {
        Set<String> dates = new LinkedHashSet<>();
        for (Check check : user.checks) {
            dates.add(check.date);
        }
        return dates;
    }

    /** A copy of the items whose image paths are turned into this server's addresses. */
    private JSONArray withUrls(JSONArray items) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            item.put("url", url() + item.getString("url"));
            copy.put(item);
        }
        return copy;
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject positive() throws JSONException {
        return new JSONObject().put("resp", "positive");
    }

    private static JSONObject negative(String msg) throws JSONException {
        return new JSONObject().put("resp", "negative").put("msg", msg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
