/*
 * Stand-in for the app's web service (a server that can't be had here). A small HTTP server on
 * this machine that answers every route the app calls, doing the work on its own data: the seed
 * file data/seed.json beside it (with the KML and media files it names), plus the users,
 * sessions, feedback and pictures it is given while it runs.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=caorle.webservice.WebServiceStandIn
 * -Dexec.classpathScope=test (see README); tests call start() themselves.
 */
package caorle.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStandIn {

	/** Tables the sync hands out, with their key field; the order is the app's order. */
	static final String[][] TABLES = { { "categories", "id_category" }, { "category_services", "id_category_service" },
			{ "places", "id_place" }, { "place_category", "id_place_category" }, { "place_services", "id_place_service" },
			{ "place_media", "id_place_media" }, { "routes", "id_route" }, { "route_places", "id_route_place" },
			{ "services", "id_service" }, { "user_feedbacks_for_entities", "id_user_feedback_for_entity" } };
	/** Fields holding a media file name that the sync answers as a URL. */
	static final String[][] MEDIA_FIELDS = { { "categories", "category_image" }, { "place_media", "file_name" },
			{ "routes", "route_image" }, { "services", "file_name" } };
	static final String FEEDBACK = "user_feedbacks_for_entities";
	static final String SESSION_COOKIE = "CAORLE_SESSION";

	private static WebServiceStandIn running;

	final File dataDir;
	final int port;
	private HttpServer server;
	final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	final List<JSONObject> deletedRecords = new ArrayList<JSONObject>();
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<Integer, byte[]> pictures = new HashMap<Integer, byte[]>();

	public WebServiceStandIn(File dataDir, int port) {
		this.dataDir = dataDir;
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("web service stand-in on " + running.baseUrl());
	}

	/** Starts the stand-in once per process, or brings the running one back to its seed data. */
	public static synchronized WebServiceStandIn start() throws IOException {
		if (running == null) {
			running = new WebServiceStandIn(new File(System.getProperty("webservice.data", "stubs/server/data")),
					Integer.getInteger("server.port", 18080));
			running.load();
			running.listen();
		} else {
			running.load();
		}
		return running;
	}

	public String baseUrl() {
		return "http://localhost:" + port;
	}

	/** (Re)reads the seed data; users, sessions, pictures and feedback given since are dropped. */
	public synchronized void load() throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
			tables.clear();
			for (String[] table : TABLES) {
				tables.put(table[0], toList(seed.getJSONArray(table[0])));
			}
			users.clear();
			users.addAll(toList(seed.getJSONArray("users")));
			deletedRecords.clear();
			sessions.clear();
			pictures.clear();
		} catch (JSONException e) {
			throw new IOException("bad seed file", e);
		}
	}

	private void listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	// ---- data changes made on the server side (the back office) ----

	/** Sets one field of a row and marks the row changed now. */
	public synchronized void updateRow(String table, int id, String field, Object value) throws JSONException {
		JSONObject row = findRow(table, id);
		row.put(field, value);
		row.put("updated_at", now());
	}

	/** Removes a row and records the deletion for the next syncs. */
	public synchronized void deleteRow(String table, int id) throws JSONException {
		tables.get(table).remove(findRow(table, id));
		JSONObject deletion = new JSONObject();
		deletion.put("table_name", table);
		deletion.put("field_name", FEEDBACK.equals(table) ? "id_user_feedbacks_for_entity" : keyOf(table));
		deletion.put("field_values", String.valueOf(id));
		deletion.put("deleted_at", now());
		deletedRecords.add(deletion);
	}

	public synchronized List<JSONObject> rows(String table) {
		return new ArrayList<JSONObject>(tables.get(table));
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				serveMedia(exchange, path.substring("/media/".length()));
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			JSONObject answer;
			synchronized (this) {
				answer = route(exchange, path, body);
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject route(HttpExchange exchange, String path, byte[] body) throws Exception {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			if (path.equals("/users/adduserprofileimage")) {
				return addProfileImage(Multipart.parse(contentType, body));
			}
			return null;
		}
		Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
		switch (path) {
		case "/sync/uploaduserfeedbacks":
			return uploadFeedbacks(form);
		case "/sync/syncmastervalues":
			return syncMasterValues(form.get("last_updated_at"));
		case "/users/addedituser":
			return addEditUser(form);
		case "/users/login":
			return login(exchange, form);
		case "/users/autologin":
			return autoLogin(exchange, form.get("unique_key"));
		case "/users/ForgotPassword":
			return forgotPassword(form.get("email"));
		case "/users/loginwithfacebook":
			return loginWithFacebook(exchange, form);
		case "/users/changepassword":
			return changePassword(sessionUser(exchange), form);
		case "/users/logout":
			return logout(exchange);
		case "/routes/getroutecoordinates":
			return routeCoordinates(form.get("data[id_route]"));
		default:
			Matcher picture = Pattern.compile("/users/userprofileimage/id_user=(\\d+)").matcher(path);
			return picture.matches() ? userImage(Integer.parseInt(picture.group(1))) : null;
		}
	}

	// ---- sync ----

	JSONObject uploadFeedbacks(Map<String, String> form) throws JSONException {
		Map<String, JSONObject> uploaded = new LinkedHashMap<String, JSONObject>();
		Pattern field = Pattern.compile("data\\[(\\d+)\\]\\[(\\w+)\\]");
		for (Map.Entry<String, String> entry : form.entrySet()) {
			Matcher m = field.matcher(entry.getKey());
			if (m.matches()) {
				if (!uploaded.containsKey(m.group(1))) {
					uploaded.put(m.group(1), new JSONObject());
				}
				uploaded.get(m.group(1)).put(m.group(2), entry.getValue());
			}
		}
		for (JSONObject feedback : uploaded.values()) {
			mergeFeedback(feedback);
		}
		return answer("1", "upload_sync_data", uploaded.size() + " feedbacks saved");
	}

	/** One row per user and entity: the fields a feedback carries overwrite that row's. */
	private void mergeFeedback(JSONObject feedback) throws JSONException {
		int idUser = Integer.parseInt(feedback.getString("id_user"));
		String idEntity = feedback.getString("id_entity");
		String entityType = feedback.getString("entity_type");
		JSONObject row = null;
		for (JSONObject candidate : tables.get(FEEDBACK)) {
			if (candidate.getInt("id_user") == idUser && candidate.getString("id_entity").equals(idEntity)
					&& candidate.getString("entity_type").equals(entityType)) {
				row = candidate;
			}
		}
		if (row == null) {
			JSONObject user = findUser("id_user", idUser);
			row = new JSONObject();
			row.put("id_user_feedback_for_entity", nextId(tables.get(FEEDBACK), keyOf(FEEDBACK)));
			row.put("id_user", idUser);
			row.put("users_name", user == null ? "" : user.getString("first_name") + "=|][=" + user.getString("last_name"));
			row.put("id_entity", Integer.parseInt(idEntity));
			row.put("entity_type", entityType);
			row.put("review", 0);
			row.put("comment", "");
			row.put("is_liked", 0);
			row.put("is_favorite", 0);
			row.put("created_at", now());
			tables.get(FEEDBACK).add(row);
		}
		for (String numeric : new String[] { "review", "is_liked", "is_favorite" }) {
			if (feedback.optString(numeric).length() > 0) {
				row.put(numeric, Double.parseDouble(feedback.getString(numeric)));
			}
		}
		if (feedback.optString("comment").length() > 0) {
			row.put("comment", feedback.getString("comment"));
		}
		row.put("updated_at", now());
	}

	JSONObject syncMasterValues(String lastUpdatedAt) throws JSONException {
		if (lastUpdatedAt == null || !lastUpdatedAt.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
			return answer("0", "sync_data", "last_updated_at must be a date and time.");
		}
		// times have whole seconds: what changed in the second of the last sync goes again
		String since = lastUpdatedAt;
		String syncedAt = now();
		JSONObject syncData = new JSONObject();
		List<String> changedPlaces = new ArrayList<String>();
		for (JSONObject place : tables.get("places")) {
			if (place.getString("updated_at").compareTo(since) >= 0) {
				changedPlaces.add(place.getString("id_place"));
			}
		}
		for (String[] table : TABLES) {
			JSONArray changed = new JSONArray();
			boolean sidedata = table[0].equals("place_category") || table[0].equals("place_services");
			for (JSONObject row : tables.get(table[0])) {
				// the app clears the categories and services of every changed place, so all of them go again
				if (row.getString("updated_at").compareTo(since) >= 0 || (sidedata && changedPlaces.contains(row.getString("id_place")))) {
					changed.put(withMediaUrls(table[0], row));
				}
			}
			syncData.put(table[0], changed);
		}
		JSONArray deleted = new JSONArray();
		for (JSONObject deletion : deletedRecords) {
			if (deletion.getString("deleted_at").compareTo(since) >= 0) {
				deleted.put(deletion);
			}
		}
		syncData.put("deleted_records", deleted);
		JSONObject answer = answer("1", "sync_data", "");
		answer.put("syncData", syncData);
		answer.put("lastUpdatedAt", syncedAt);
		return answer;
	}

	private JSONObject withMediaUrls(String table, JSONObject row) throws JSONException {
		JSONObject copy = new JSONObject(row.toString());
		for (String[] media : MEDIA_FIELDS) {
			if (media[0].equals(table) && copy.optString(media[1]).length() > 0) {
				copy.put(media[1], baseUrl() + "/media/" + copy.getString(media[1]));
			}
		}
		return copy;
	}

	// ---- users ----

	JSONObject addEditUser(Map<String, String> form) throws JSONException {
		String email = form.getOrDefault("email", "").trim();
		String password = form.getOrDefault("password", "");
		JSONObject validation = new JSONObject();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			validation.put("email", "Please enter a valid e-mail address.");
		} else if (findUser("email", email) != null) {
			validation.put("email", "This e-mail is already registered.");
		}
		if (password.length() < 6) {
			validation.put("password", "The password must have at least 6 characters.");
		} else if (!password.equals(form.get("confirm_password"))) {
			validation.put("confirm_password", "The password and its confirmation differ.");
		}
		if (validation.length() > 0) {
			return refused("add_edit_user", validation);
		}
		JSONObject user = new JSONObject();
		user.put("id_user", nextId(users, "id_user"));
		user.put("first_name", form.getOrDefault("first_name", ""));
		user.put("last_name", form.getOrDefault("last_name", ""));
		user.put("email", email);
		user.put("password", password);
		users.add(user);
		return answer("1", "add_edit_user", "Your account has been created.");
	}

	JSONObject login(HttpExchange exchange, Map<String, String> form) throws JSONException {
		JSONObject user = findUser("email", form.getOrDefault("email", "").trim());
		if (user == null || !user.getString("password").equals(form.get("password"))) {
			return refused("user_login", new JSONObject().put("login", "Wrong e-mail or password."));
		}
		user.put("unique_key", form.getOrDefault("unique_key", ""));
		return sessionAnswer(exchange, user, "user_login");
	}

	JSONObject autoLogin(HttpExchange exchange, String uniqueKey) throws JSONException {
		JSONObject user = uniqueKey == null || uniqueKey.isEmpty() ? null : findUser("unique_key", uniqueKey);
		if (user == null) {
			return answer("0", "login_failed", "This login has expired.");
		}
		openSession(exchange, user);
		JSONObject answer = answer("1", "login_successful", "");
		for (String field : new String[] { "id_user", "first_name", "last_name" }) {
			answer.put(field, user.get(field));
		}
		return answer;
	}

	JSONObject forgotPassword(String email) throws JSONException {
		if (email == null || findUser("email", email.trim()) == null) {
			return answer("0", "user_forgot_password", "No account uses this e-mail.");
		}
		return answer("1", "user_forgot_password", "We have sent the instructions to reset your password to " + email.trim() + ".");
	}

	JSONObject loginWithFacebook(HttpExchange exchange, Map<String, String> form) throws JSONException {
		String facebookId = form.getOrDefault("data[id]", "");
		String email = form.getOrDefault("data[email]", "");
		JSONObject user = findUser("facebook_id", facebookId);
		if (user == null) {
			user = findUser("email", email);
		}
		if (user == null) {
			user = new JSONObject();
			user.put("id_user", nextId(users, "id_user"));
			user.put("email", email);
			user.put("password", UUID.randomUUID().toString());
			users.add(user);
		}
		user.put("facebook_id", facebookId);
		user.put("first_name", form.getOrDefault("data[first_name]", ""));
		user.put("last_name", form.getOrDefault("data[last_name]", ""));
		user.put("unique_key", form.getOrDefault("data[unique_key]", ""));
		return sessionAnswer(exchange, user, "login_with_facebook");
	}

	JSONObject changePassword(JSONObject user, Map<String, String> form) throws JSONException {
		String newPassword = form.getOrDefault("new_password", "");
		JSONObject validation = new JSONObject();
		if (user == null) {
			validation.put("current_password", "Please log in again.");
		} else if (!user.getString("password").equals(form.get("current_password"))) {
			validation.put("current_password", "The current password is wrong.");
		} else if (newPassword.length() < 6) {
			validation.put("new_password", "The new password must have at least 6 characters.");
		} else if (!newPassword.equals(form.get("confirm_password"))) {
			validation.put("confirm_password", "The new password and its confirmation differ.");
		}
		if (validation.length() > 0) {
			return refused("change_password", validation);
		}
		user.put("password", newPassword);
		return answer("1", "change_password", "Your password has been changed.");
	}

	JSONObject logout(HttpExchange exchange) throws JSONException {
		String session = sessionId(exchange);
		if (session != null) {
			sessions.remove(session);
		}
		return answer("1", "logout_successful", "You are logged out.");
	}

	JSONObject addProfileImage(Map<String, byte[]> parts) throws JSONException {
		byte[] idUser = parts.get("id_user");
		JSONObject user = idUser == null ? null : findUser("id_user", Integer.parseInt(new String(idUser, StandardCharsets.UTF_8).trim()));
		if (user == null || !parts.containsKey("file_name")) {
			return answer("0", "add_user_profile_image", "No picture was received.");
		}
		pictures.put(user.getInt("id_user"), parts.get("file_name"));
		return answer("1", "add_user_profile_image", "Your profile picture has been saved.");
	}

	JSONObject userImage(int idUser) throws JSONException {
		if (!pictures.containsKey(idUser)) {
			return answer("0", "user_image", "No profile picture.");
		}
		JSONObject answer = answer("1", "user_image", "");
		answer.put("user_image_path", baseUrl() + "/media/users/" + idUser + ".jpg");
		return answer;
	}

	// ---- routes ----

	JSONObject routeCoordinates(String idRoute) throws Exception {
		JSONObject route = null;
		for (JSONObject candidate : tables.get("routes")) {
			if (candidate.getString("id_route").equals(idRoute)) {
				route = candidate;
			}
		}
		if (route == null) {
			return answer("0", "route_list", "No such route.");
		}
		String kml = new String(Files.readAllBytes(new File(dataDir, "kml/" + route.getString("file_name")).toPath()), StandardCharsets.UTF_8);
		JSONArray line = new JSONArray();
		JSONArray placemarks = new JSONArray();
		Matcher coordinates = Pattern.compile("<(LineString|Point)>.*?<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(kml);
		while (coordinates.find()) {
			for (String tuple : coordinates.group(2).trim().split("\\s+")) {
				String[] lonLat = tuple.split(",");
				JSONObject point = new JSONObject().put("lat", lonLat[1]).put("long", lonLat[0]);
				(coordinates.group(1).equals("Point") ? placemarks : line).put(point);
			}
		}
		JSONObject answer = answer("1", "route_list", "");
		answer.put("cordinates", line);
		answer.put("placemark", placemarks);
		return answer;
	}

	// ---- helpers ----

	private void serveMedia(HttpExchange exchange, String name) throws IOException {
		Matcher picture = Pattern.compile("users/(\\d+)\\.jpg").matcher(name);
		byte[] data = null;
		synchronized (this) {
			if (picture.matches()) {
				data = pictures.get(Integer.parseInt(picture.group(1)));
			}
		}
		File file = new File(dataDir, "media/" + name);
		if (data == null && !name.contains("..") && file.isFile()) {
			data = Files.readAllBytes(file.toPath());
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	private JSONObject sessionAnswer(HttpExchange exchange, JSONObject user, String responseType) throws JSONException {
		openSession(exchange, user);
		JSONObject session = new JSONObject();
		for (String field : new String[] { "id_user", "first_name", "last_name", "email" }) {
			session.put(field, user.get(field));
		}
		JSONObject answer = answer("1", responseType, "");
		answer.put("user_session", new JSONArray().put(session));
		return answer;
	}

	private void openSession(HttpExchange exchange, JSONObject user) throws JSONException {
		String session = UUID.randomUUID().toString();
		sessions.put(session, user.getInt("id_user"));
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
	}

	private String sessionId(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private JSONObject sessionUser(HttpExchange exchange) throws JSONException {
		String session = sessionId(exchange);
		return session == null ? null : findUser("id_user", sessions.get(session));
	}

	private JSONObject findUser(String field, Object value) throws JSONException {
		for (JSONObject user : users) {
			if (user.has(field) && String.valueOf(user.get(field)).equalsIgnoreCase(String.valueOf(value))) {
				return user;
			}
		}
		return null;
	}

	private JSONObject findRow(String table, int id) throws JSONException {
		for (JSONObject row : tables.get(table)) {
			if (row.getInt(keyOf(table)) == id) {
				return row;
			}
		}
		throw new JSONException("no row " + id + " in " + table);
	}

	private static String keyOf(String table) {
		for (String[] candidate : TABLES) {
			if (candidate[0].equals(table)) {
				return candidate[1];
			}
		}
		throw new IllegalArgumentException(table);
	}

	private static int nextId(List<JSONObject> rows, String key) throws JSONException {
		int max = 0;
		for (JSONObject row : rows) {
			max = Math.max(max, row.getInt(key));
		}
		return max + 1;
	}

	private static JSONObject answer(String code, String type, String message) throws JSONException {
		return new JSONObject().put("responseCode", code).put("responseType", type).put("responseMessage", message);
	}

	/** A refusal that names, per field, what is wrong. */
	private static JSONObject refused(String type, JSONObject validation) throws JSONException {
		return answer("0", type, "").put("validation", validation);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static List<JSONObject> toList(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int index = 0; index < array.length(); index++) {
			list.add(array.getJSONObject(index));
		}
		return list;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
