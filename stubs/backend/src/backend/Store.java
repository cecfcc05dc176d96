/* Stand-in for the app's backend (a server that can't be had here): the data and its rules. The
 * data file (sample.json, or the file named by backend.data) is loaded into memory; everything
 * the app sends (users, sessions, favourites, messages, posts, answers, alerts, ...) is kept
 * there until reset, and every answer is computed from what is held.
 *
 * Wire rules the app imposes (see the app's queries/ classes):
 * - every write arrives as a POST multipart/form-data, with ?feature_id=<id or "null">; the
 *   intended action (create, update, delete, toggle) is told apart by path and by what is held;
 * - objects read through QueriesGetObject are parsed whatever the status, so a "not found" on a
 *   GET answers plain text (not a JSON object); writes answer a JSON object, the app branching on
 *   the status (201, 409, 422, ...);
 * - datetimes are written yyyy-MM-dd'T'HH:mm:ss.SSSZ (Europe/Paris), dates yyyy-MM-dd. */
package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public final class Store {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.of("Europe/Paris");
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ROOT);
    private static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    /** The CV and mandate lists of a user, with the fields a new entry must have (the beans' required keys). */
    private static final Map<String, List<String>> USER_LISTS = new LinkedHashMap<>();

    static {
        USER_LISTS.put("skills", List.of("title"));
        USER_LISTS.put("trainings", List.of("school", "start_year"));
        USER_LISTS.put("experiences", List.of("company", "date_start"));
        USER_LISTS.put("federal_mandates", List.of("mandate"));
        USER_LISTS.put("designated_mandates", List.of("mandate"));
        USER_LISTS.put("elective_mandates", List.of("instance"));
        USER_LISTS.put("regional_mandates", List.of("instance"));
        USER_LISTS.put("syndical_histories", List.of());
    }

    private static final Set<String> NOTIFICATION_KINDS = Set.of("general", "chats", "news", "events");
    /** Form fields that are routing, not data. */
    private static final Set<String> NOT_DATA = Set.of("feature_id", "user_id", "id");

    private final Path file;
    private JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId;

    Store(Path file) {
        this.file = file;
        load();
    }

    /** (Re)loads the data file; what the app sent is dropped. */
    synchronized void load() {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.clear();
        int max = 0;
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getKey().equals("settings") && !e.getKey().equals("demo_clients")) max = Math.max(max, maxId(e.getValue()));
        }
        nextId = max + 1;
    }

    synchronized String collection(String name) {
        JsonElement e = data.get(name);
        return e == null ? "null" : GSON.toJson(e);
    }

    /** Replaces one top-level collection (tests: other content than the data file's). */
    synchronized void put(String name, String json) {
        data.add(name, new JsonParser().parse(json));
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    /** An HTML page of the data ("pages"), e.g. the terms of use the drawer opens. */
    synchronized String page(String path) {
        JsonElement pages = data.get("pages");
        if (pages == null || !pages.isJsonObject()) return null;
        return str(pages.getAsJsonObject(), path);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Routing of /api                                                                           */
    /* ---------------------------------------------------------------------------------------- */

    synchronized Response api(Request r, List<String> s) {
        if (s.isEmpty()) return notFound(r);
        int n = s.size();
        boolean get = !r.isPost();
        switch (s.get(0)) {
            case "settings":
                if (n == 1 && get) return settings(r);
                break;
            case "users":
                return users(r, s);
            case "search":
                if (n == 1 && get) return ok(usersOut(searchUsers(r.query.get("search"))));
                break;
            case "sessions":
                if (n == 1 && !get) return session(r);
                break;
            case "passwords":
                if (n == 1 && !get) return lostPassword(r);
                break;
            case "push_tokens":
                if (n == 1 && !get) return pushToken(r);
                break;
            case "moderations":
            case "reports":
                if (n == 1 && !get) return report(r, s.get(0));
                break;
            case "news":
                if (n == 1 && get) return news(r);
                if (n == 2 && get) {
                    JsonObject item = find("news", s.get(1));
                    return one(r, item == null ? null : withCategories(item));
                }
                break;
            case "events":
                if (n == 1 && get) return events(r);
                if (n == 2 && get) {
                    JsonObject event = find("events", s.get(1));
                    return one(r, event == null ? null : eventOut(event, r));
                }
                break;
            case "maps":
                if (n == 1 && get) return maps(r);
                break;
            case "directory":
                if (n == 1 && get) return directory(r);
                if (n == 2 && get) {
                    JsonObject place = find("locations", s.get(1));
                    return one(r, place == null ? null : locationOut(place, r));
                }
                break;
            case "utilities":
                if (n == 1 && get) return utilities(r);
                break;
            case "survey":
                if (n == 1 && get) return survey(r);
                break;
            case "survey_answers":
                if (n == 1 && !get) return surveyAnswer(r);
                break;
            case "live_feed":
                if (n == 1 && !get) return liveFeed(r);
                break;
            case "alerts":
                if (n == 1) return get ? alerts(r) : newAlert(r);
                break;
            case "discussion_themes":
                // read with GET or with the POST the app sends for its intended GET
                if (n <= 2) return themes(r, n == 2 ? s.get(1) : null);
                break;
            case "discussion_topics":
                // read with GET or with the POST the app sends for its intended GET
                if (n == 2) return topicPosts(r, s.get(1));
                break;
            case "discussion_posts":
                if (n == 1 && !get) return newPost(r);
                if (n == 2 && get) return one(r, postOut(find("discussion_posts", s.get(1))));
                if (n == 3 && !get && s.get(2).equals("discussion_comments")) return newComment(r, find("discussion_posts", s.get(1)));
                break;
            case "transports":
                if (n == 1 && get) return transports(r);
                break;
            case "transport_directions":
                if (n == 2 && get) return one(r, directionOut(s.get(1)));
                break;
            case "floor_plans":
                if (n == 2 && get) return one(r, floorPlanOut(find("floor_plans", s.get(1))));
                break;
            case "job_offers":
                if (n == 2 && get && s.get(1).equals("search")) return jobSearch(r);
                if (n == 2 && get) return one(r, find("job_offers", s.get(1)));
                break;
            case "job_applications":
                if (n == 1 && !get) return jobApplication(r);
                break;
            default:
                break;
        }
        return notFound(r);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Settings                                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    /** The town's settings; on <code>.sample-platform.example, the demo client's own settings (404 for an unknown code). */
    private Response settings(Request r) {
        String suffix = ".sample-platform.example";
        if (r.host.endsWith(suffix)) {
            String code = r.host.substring(0, r.host.length() - suffix.length());
            JsonElement clients = data.get("demo_clients");
            JsonElement client = clients != null && clients.isJsonObject() ? clients.getAsJsonObject().get(code) : null;
            return client == null ? notFound(r) : ok(client);
        }
        return ok(data.get("settings"));
    }

    private List<JsonObject> features() {
        JsonObject settings = data.getAsJsonObject("settings");
        return objects(settings == null ? null : settings.getAsJsonArray("features"));
    }

    private JsonObject feature(Integer id) {
        if (id == null) return null;
        for (JsonObject f : features()) if (id.equals(intOf(str(f, "id")))) return f;
        return null;
    }

    private String featureKind(Integer id) {
        JsonObject f = feature(id);
        return f == null ? null : str(f, "kind");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Users, account, sessions                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    private Response users(Request r, List<String> s) {
        int n = s.size();
        boolean get = !r.isPost();
        if (n == 1) return get ? ok(usersOut(page(r, registeredUsers()))) : register(r);
        if (n == 2 && s.get(1).equals("random")) return get ? notFound(r) : randomUser();
        JsonObject user = find("users", s.get(1));
        if (user == null) return notFound(r);
        if (n == 2) return get ? ok(userOut(user)) : updateUser(r, user);
        String sub = s.get(2);
        if (USER_LISTS.containsKey(sub)) {
            if (n == 3) return get ? ok(arrayOf(user, sub)) : addToUserList(r, user, sub);
            if (n == 4 && !get) return changeUserList(r, user, sub, s.get(3));
            return notFound(r);
        }
        switch (sub) {
            case "notification_preferences":
                if (n == 3 && !get) return addPreference(r, user);
                if (n == 4 && !get) return removePreference(r, user, s.get(3));
                break;
            case "favorites":
                if (n == 3) return get ? favorites(r, user) : toggleFavorite(r, user);
                break;
            case "conversations":
                if (n == 3) return get ? conversations(user, false) : sendMessage(r, user);
                if (n == 4 && s.get(3).equals("spammed_conversations")) return get ? conversations(user, true) : notFound(r);
                if (n == 4) return get ? thread(user, s.get(3)) : deleteThread(user, s.get(3));
                break;
            case "spammed_users":
                // the app writes users/{id}//spammed_users: the empty segment is dropped
                if (n == 3 && !get) return spam(r, user);
                if (n == 4 && !get) return unspam(r, user, s.get(3));
                break;
            default:
                break;
        }
        return notFound(r);
    }

    /**
     * The user as the app reads it: no password; every CV and mandate list; the notification
     * preferences as news_/events_notification_preferences [{id, category}], general_notification
     * and general_notification_id ("" when off); externalId beside external_id (bean name); an
     * empty avatar when there is none.
     */
    private JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("notification_preferences");
        for (String list : USER_LISTS.keySet()) if (!o.has(list) || !o.get(list).isJsonArray()) o.add(list, new JsonArray());
        JsonArray news = new JsonArray();
        JsonArray events = new JsonArray();
        String generalId = "";
        for (JsonObject p : objects(arrayOf(u, "notification_preferences"))) {
            String kind = str(p, "kind");
            if ("general".equals(kind)) generalId = str(p, "id");
            if ("news".equals(kind)) news.add(preferenceOut(p));
            if ("events".equals(kind)) events.add(preferenceOut(p));
        }
        o.add("news_notification_preferences", news);
        o.add("events_notification_preferences", events);
        o.addProperty("general_notification", !generalId.isEmpty());
        o.addProperty("general_notification_id", generalId);
        if (!o.has("blocked")) o.addProperty("blocked", false);
        // a user without a picture has an empty avatar path, which the app tests with isEmpty()
        if (!o.has("avatar") || o.get("avatar").isJsonNull()) o.addProperty("avatar", "");
        o.add("externalId", o.has("external_id") ? o.get("external_id") : JsonNull.INSTANCE);
        return o;
    }

    private JsonArray usersOut(List<JsonObject> users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) a.add(userOut(u));
        return a;
    }

    /** Users who registered (not the anonymous ones made at first launch), by id. */
    private List<JsonObject> registeredUsers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : objects(arr("users"))) if (!bool(u, "anonymous")) list.add(u);
        return list;
    }

    /** Registered users whose "firstname lastname" holds every word of the query (any case). */
    private List<JsonObject> searchUsers(String query) {
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : registeredUsers()) {
            String name = (nullToEmpty(str(u, "firstname")) + " " + nullToEmpty(str(u, "lastname"))).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= name.contains(w);
            if (all) found.add(u);
        }
        return found;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : objects(arr("users"))) if (email.equalsIgnoreCase(nullToEmpty(str(u, "email")))) return u;
        return null;
    }

    private String userName(Integer id) {
        JsonObject u = id == null ? null : find("users", String.valueOf(id));
        if (u == null) return "Anonyme";
        String name = (nullToEmpty(str(u, "firstname")) + " " + nullToEmpty(str(u, "lastname"))).trim();
        return name.isEmpty() ? "Anonyme" : name;
    }

    /**
     * Register: 201 with the user; 422 with the refused user and the errors when the e-mail is
     * taken or invalid, or a field is missing.
     */
    private Response register(Request r) {
        Map<String, String> f = r.form;
        JsonObject errors = new JsonObject();
        String email = trim(f.get("email"));
        if (email.isEmpty()) error(errors, "email", "doit être rempli(e)");
        else if (!EMAIL.matcher(email).matches()) error(errors, "email", "n'est pas valide");
        else if (userByEmail(email) != null) error(errors, "email", "est déjà utilisé(e)");
        String password = nullToEmpty(f.get("password"));
        if (password.isEmpty()) error(errors, "password", "doit être rempli(e)");
        String confirmation = f.get("password_confirmation");
        if (confirmation != null && !confirmation.equals(password)) {
            error(errors, "password_confirmation", "ne concorde pas avec le mot de passe");
        }
        for (String k : List.of("firstname", "lastname")) if (trim(f.get(k)).isEmpty()) error(errors, k, "doit être rempli(e)");
        if (errors.size() > 0) {
            // the refused user comes back unsaved (id null) beside the errors: the app reads the
            // answer's id before it looks at the status (BaseRegisterActivity)
            JsonObject refused = new JsonObject();
            refused.add("id", JsonNull.INSTANCE);
            for (String k : List.of("email", "firstname", "lastname")) refused.addProperty(k, f.get(k));
            return invalid(errors, refused);
        }
        JsonObject u = newUser(email, false);
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!NOT_DATA.contains(e.getKey()) && !e.getKey().equals("password_confirmation") && !e.getKey().equals("email")) {
                u.addProperty(e.getKey(), e.getValue());
            }
        }
        arr("users").add(u);
        return json(201, userOut(u));
    }

    /** The anonymous account made at first launch: 201 with its id and e-mail. */
    private Response randomUser() {
        JsonObject u = newUser(null, true);
        u.addProperty("email", "anonyme-" + str(u, "id") + "@saint-martin.example");
        arr("users").add(u);
        return json(201, userOut(u));
    }

    private JsonObject newUser(String email, boolean anonymous) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("email", email);
        u.addProperty("validated", true);
        u.addProperty("anonymous", anonymous);
        u.addProperty("blocked", false);
        for (String k : List.of("firstname", "lastname", "avatar", "birthdate", "phone", "external_id")) u.add(k, JsonNull.INSTANCE);
        u.addProperty("created_at", now());
        for (String list : USER_LISTS.keySet()) u.add(list, new JsonArray());
        u.add("notification_preferences", new JsonArray());
        return u;
    }

    /** Log in: 200 with the user; 422 when the administrator has not validated the account; 401 otherwise. */
    private Response session(Request r) {
        JsonObject u = userByEmail(trim(r.form.get("email")));
        String password = r.form.get("password");
        if (u == null || password == null || !password.equals(str(u, "password"))) {
            return json(401, message("error", "E-mail ou mot de passe incorrect."));
        }
        if (u.has("validated") && !bool(u, "validated")) {
            return json(422, message("error", "Votre compte n'a pas encore été validé par l'administrateur."));
        }
        return ok(userOut(u));
    }

    /** Lost password: 200 (and the request is recorded) when the e-mail is known, 404 otherwise. */
    private Response lostPassword(Request r) {
        String email = trim(r.form.get("email"));
        if (email.isEmpty() || userByEmail(email) == null) return json(404, message("error", "Adresse e-mail inconnue."));
        JsonObject reset = withId();
        reset.addProperty("email", email);
        reset.addProperty("created_at", now());
        arr("password_resets").add(reset);
        return ok(message("message", "Un e-mail de réinitialisation a été envoyé à " + email + "."));
    }

    /**
     * One profile field changed (the app sends one per request): avatar_base64 is stored as an
     * image and answered as the new avatar path; activity_area and mandate_date land in the
     * bean's profile_activity_area and profile_mandat_date; a taken or invalid e-mail is 422.
     */
    private Response updateUser(Request r, JsonObject u) {
        Map<String, String> f = fields(r.form);
        byte[] avatar = null;
        if (f.containsKey("avatar_base64")) {
            avatar = decodeImage(f.get("avatar_base64"));
            if (avatar == null) return invalid(error(new JsonObject(), "avatar_base64", "n'est pas une image"));
        }
        if (f.containsKey("email")) {
            String email = trim(f.get("email"));
            JsonObject other = email.isEmpty() ? null : userByEmail(email);
            if (!EMAIL.matcher(email).matches()) return invalid(error(new JsonObject(), "email", "n'est pas valide"));
            if (other != null && other != u) return invalid(error(new JsonObject(), "email", "est déjà utilisé(e)"));
        }
        for (Map.Entry<String, String> e : f.entrySet()) {
            switch (e.getKey()) {
                case "avatar_base64":
                    u.addProperty("avatar", storeImage("avatars", avatar));
                    break;
                case "activity_area":
                    u.addProperty("activity_area", e.getValue());
                    u.addProperty("profile_activity_area", e.getValue());
                    break;
                case "mandate_date":
                    u.addProperty("mandate_date", e.getValue());
                    u.addProperty("profile_mandat_date", e.getValue());
                    break;
                case "email":
                    u.addProperty("email", trim(e.getValue()));
                    break;
                default:
                    u.addProperty(e.getKey(), e.getValue());
                    break;
            }
        }
        return ok(userOut(u));
    }

    /** POST users/{id}/{list}: a new CV or mandate entry, 201; 422 when a required field is missing. */
    private Response addToUserList(Request r, JsonObject user, String list) {
        Map<String, String> f = fields(r.form);
        JsonObject errors = new JsonObject();
        for (String k : USER_LISTS.get(list)) if (trim(f.get(k)).isEmpty()) error(errors, k, "doit être rempli(e)");
        if (errors.size() > 0) return invalid(errors);
        JsonObject item = withId();
        item.add("user_id", user.get("id"));
        put(item, f);
        arrayOf(user, list).add(item);
        return json(201, item);
    }

    /**
     * POST users/{id}/{list}/{entryId} stands for the app's PUT and DELETE alike. Rule: a form with
     * data fields (anything but user_id/feature_id/id) updates the entry and answers it (200), as
     * the training and experience edit dialogs do; an empty form deletes it (200 with the removed
     * entry), as every delete button does. 404 when the entry is not the user's.
     */
    private Response changeUserList(Request r, JsonObject user, String list, String entryId) {
        JsonArray entries = arrayOf(user, list);
        JsonObject item = findIn(entries, entryId);
        if (item == null) return notFound(r);
        Map<String, String> f = fields(r.form);
        if (f.isEmpty()) {
            entries.remove(item);
        } else {
            put(item, f);
        }
        return ok(item);
    }

    private static JsonObject preferenceOut(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("id", p.get("id"));
        o.add("kind", p.has("kind") ? p.get("kind") : JsonNull.INSTANCE);
        o.add("category", p.has("category") ? p.get("category") : JsonNull.INSTANCE);
        return o;
    }

    /** POST .../notification_preferences: kind (general, chats, news, events) and an optional category; 201 {id, kind, category}. */
    private Response addPreference(Request r, JsonObject user) {
        String kind = trim(r.form.get("kind"));
        if (!NOTIFICATION_KINDS.contains(kind)) return invalid(error(new JsonObject(), "kind", "n'est pas valide"));
        String category = r.form.get("category");
        JsonArray prefs = arrayOf(user, "notification_preferences");
        for (JsonObject p : objects(prefs)) {
            if (kind.equals(str(p, "kind")) && Objects.equals(category, str(p, "category"))) return ok(preferenceOut(p));
        }
        JsonObject p = withId();
        p.addProperty("kind", kind);
        p.addProperty("category", category);
        prefs.add(p);
        return json(201, preferenceOut(p));
    }

    /** POST .../notification_preferences/{id} stands for DELETE: removes it, 200 with it; 404 when unknown. */
    private Response removePreference(Request r, JsonObject user, String id) {
        JsonArray prefs = arrayOf(user, "notification_preferences");
        JsonObject p = findIn(prefs, id);
        if (p == null) return notFound(r);
        prefs.remove(p);
        return ok(preferenceOut(p));
    }

    /** POST push_tokens: vendor, push_token, user_id; one entry per token. */
    private Response pushToken(Request r) {
        String token = trim(r.form.get("push_token"));
        if (token.isEmpty() || token.equals("null")) return invalid(error(new JsonObject(), "push_token", "doit être rempli(e)"));
        JsonArray tokens = arr("push_tokens");
        JsonObject entry = null;
        for (JsonObject t : objects(tokens)) if (token.equals(str(t, "push_token"))) entry = t;
        if (entry == null) {
            entry = withId();
            tokens.add(entry);
        }
        entry.addProperty("push_token", token);
        entry.addProperty("vendor", r.form.get("vendor"));
        entry.add("user_id", idValue(r.form.get("user_id")));
        return json(201, entry);
    }

    /** POST reports / moderations: a reported message or chat; 201, 422 without a target. */
    private Response report(Request r, String collection) {
        if (trim(r.form.get("target_id")).isEmpty()) return invalid(error(new JsonObject(), "target_id", "doit être rempli(e)"));
        JsonObject report = withId();
        report.add("user_id", who(r));
        report.add("target_user_id", idValue(r.form.get("target_user_id")));
        report.add("target_id", idValue(r.form.get("target_id")));
        report.addProperty("target_model", r.form.get("target_model"));
        report.addProperty("created_at", now());
        arr(collection).add(report);
        return json(201, report);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Favourites                                                                                */
    /* ---------------------------------------------------------------------------------------- */

    /** GET users/{id}/favorites: the user's favourites, newest first, of the subjects of feature_id (all when none). */
    private Response favorites(Request r, JsonObject user) {
        Integer feature = positive(r.query.get("feature_id"));
        List<JsonObject> favs = objects(arr("favorites"));
        Collections.reverse(favs);
        JsonArray out = new JsonArray();
        for (JsonObject fav : favs) {
            if (!sameId(fav.get("user_id"), user.get("id"))) continue;
            JsonObject subject = subjectOf(str(fav, "subject_type"), str(fav, "subject_id"));
            if (subject == null) continue;
            if (feature != null && !feature.equals(intOf(str(subject, "feature_id")))) continue;
            out.add(favoriteOut(fav, subject));
        }
        return ok(out);
    }

    private JsonObject subjectOf(String type, String id) {
        return find("Event".equals(type) ? "events" : "locations", id);
    }

    private static JsonObject favoriteOut(JsonObject fav, JsonObject subject) {
        JsonObject s = new JsonObject();
        s.addProperty("id", str(subject, "id"));
        s.addProperty("feature_id", str(subject, "feature_id"));
        s.addProperty("name", str(subject, "name"));
        String summary;
        if ("Event".equals(str(fav, "subject_type"))) {
            summary = shownDate(str(subject, "start_date"));
            if (str(subject, "address") != null) summary = summary + " - " + str(subject, "address");
        } else {
            summary = str(subject, "subtitle") != null ? str(subject, "subtitle") : str(subject, "address");
        }
        s.addProperty("summary", summary);
        s.addProperty("image", str(subject, "photo"));
        JsonObject o = new JsonObject();
        o.add("id", fav.get("id"));
        o.addProperty("subject_type", str(fav, "subject_type"));
        o.add("subject", s);
        return o;
    }

    /**
     * POST users/{id}/favorites?subject_id=X stands for both the add (POST) and the remove
     * (DELETE) of the app, which look the same on the wire. Rule: toggle. Adds when absent (201),
     * removes when present (200); the answer carries is_favorite. The subject is an Event when
     * feature_id is an events feature, a Location (map, emergencies or directory place) when it
     * is one of those; for another feature, a place first, else an event. 404 when unknown.
     */
    private Response toggleFavorite(Request r, JsonObject user) {
        String subjectId = r.param("subject_id");
        if (positive(subjectId) == null) return invalid(error(new JsonObject(), "subject_id", "doit être rempli(e)"));
        String kind = featureKind(featureId(r));
        String type;
        if ("events".equals(kind)) {
            type = "Event";
        } else if ("map".equals(kind) || "emergencies".equals(kind) || "directory".equals(kind)) {
            type = "Location";
        } else {
            type = find("locations", subjectId) != null ? "Location" : "Event";
        }
        JsonObject subject = subjectOf(type, subjectId);
        if (subject == null) return notFound(r);
        JsonArray favs = arr("favorites");
        for (JsonObject fav : objects(favs)) {
            if (sameId(fav.get("user_id"), user.get("id")) && type.equals(str(fav, "subject_type"))
                    && sameId(fav.get("subject_id"), subject.get("id"))) {
                favs.remove(fav);
                JsonObject out = favoriteOut(fav, subject);
                out.addProperty("is_favorite", false);
                return ok(out);
            }
        }
        JsonObject fav = withId();
        fav.add("user_id", user.get("id"));
        fav.addProperty("subject_type", type);
        fav.add("subject_id", subject.get("id"));
        fav.add("feature_id", subject.get("feature_id"));
        favs.add(fav);
        JsonObject out = favoriteOut(fav, subject);
        out.addProperty("is_favorite", true);
        return json(201, out);
    }

    private boolean isFavorite(String userId, String type, JsonElement subjectId) {
        if (userId == null) return false;
        for (JsonObject fav : objects(arr("favorites"))) {
            if (sameId(fav.get("user_id"), new JsonPrimitive(userId)) && type.equals(str(fav, "subject_type"))
                    && sameId(fav.get("subject_id"), subjectId)) return true;
        }
        return false;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Private messages                                                                          */
    /* ---------------------------------------------------------------------------------------- */

    private boolean spammed(JsonElement userId, JsonElement otherId) {
        for (JsonObject s : objects(arr("spammed_users"))) {
            if (sameId(s.get("user_id"), userId) && sameId(s.get("spammed_user_id"), otherId)) return true;
        }
        return false;
    }

    /** Messages between two users that the first one has not deleted, oldest first. */
    private List<JsonObject> messagesBetween(JsonElement me, JsonElement other) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : objects(arr("messages"))) {
            boolean mine = sameId(m.get("user_id"), me) && (other == null || sameId(m.get("receiver_id"), other));
            boolean theirs = sameId(m.get("receiver_id"), me) && (other == null || sameId(m.get("user_id"), other));
            if ((mine || theirs) && !hiddenFor(m, me)) list.add(m);
        }
        return list;
    }

    private static boolean hiddenFor(JsonObject m, JsonElement user) {
        for (JsonElement h : arrayOf(m, "hidden_for")) if (sameId(h, user)) return true;
        return false;
    }

    private static JsonObject messageOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.remove("hidden_for");
        return o;
    }

    /**
     * GET users/{id}/conversations (spam false) and .../spammed_conversations (spam true): one
     * conversation per other user, newest first; a conversation is "spammed" when this user
     * marked the other one as spam.
     */
    private Response conversations(JsonObject user, boolean spam) {
        JsonElement me = user.get("id");
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject m : messagesBetween(me, null)) {
            JsonElement other = sameId(m.get("user_id"), me) ? m.get("receiver_id") : m.get("user_id");
            last.put(other.getAsString(), m);
        }
        List<JsonObject> lastMessages = new ArrayList<>(last.values());
        lastMessages.sort(Comparator.comparing((JsonObject m) -> nullToEmpty(str(m, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject m : lastMessages) {
            JsonElement otherId = sameId(m.get("user_id"), me) ? m.get("receiver_id") : m.get("user_id");
            boolean isSpam = spammed(me, otherId);
            if (isSpam != spam) continue;
            JsonObject other = find("users", otherId.getAsString());
            JsonObject c = new JsonObject();
            c.add("id", otherId);
            c.add("receiver_id", otherId);
            c.addProperty("receiver_name", userName(intOf(otherId.getAsString())));
            c.add("receiver_avatar", other == null ? JsonNull.INSTANCE : other.get("avatar"));
            c.addProperty("spam_status", isSpam);
            c.add("last_message", messageOut(m));
            out.add(c);
        }
        return ok(out);
    }

    /** GET users/{id}/conversations/{other}: the thread, oldest first; both users see the same one. */
    private Response thread(JsonObject user, String otherId) {
        JsonArray out = new JsonArray();
        Integer other = intOf(otherId);
        if (other == null) return ok(out);
        for (JsonObject m : messagesBetween(user.get("id"), new JsonPrimitive(other))) out.add(messageOut(m));
        return ok(out);
    }

    /** POST users/{id}/conversations: user_id, receiver_id, message; 201 with the message. */
    private Response sendMessage(Request r, JsonObject user) {
        JsonObject receiver = find("users", r.form.get("receiver_id"));
        if (receiver == null) return json(404, message("error", "Destinataire inconnu."));
        String text = nullToEmpty(r.form.get("message"));
        if (text.trim().isEmpty()) return invalid(error(new JsonObject(), "message", "doit être rempli(e)"));
        JsonObject m = withId();
        m.add("user_id", user.get("id"));
        m.add("receiver_id", receiver.get("id"));
        m.addProperty("message", text);
        m.addProperty("created_at", now());
        m.addProperty("updated_at", str(m, "created_at"));
        m.add("hidden_for", new JsonArray());
        arr("messages").add(m);
        return json(201, messageOut(m));
    }

    /** POST users/{id}/conversations/{other} stands for DELETE: the thread disappears for this user only. */
    private Response deleteThread(JsonObject user, String otherId) {
        Integer other = intOf(otherId);
        int count = 0;
        if (other != null) {
            for (JsonObject m : messagesBetween(user.get("id"), new JsonPrimitive(other))) {
                arrayOf(m, "hidden_for").add(user.get("id"));
                count++;
            }
        }
        return ok(message("deleted", String.valueOf(count)));
    }

    /** POST users/{id}/spammed_users: spammed_user_id; 201 (200 when already marked). */
    private Response spam(Request r, JsonObject user) {
        JsonObject other = find("users", r.form.get("spammed_user_id"));
        if (other == null) return json(404, message("error", "Utilisateur inconnu."));
        for (JsonObject s : objects(arr("spammed_users"))) {
            if (sameId(s.get("user_id"), user.get("id")) && sameId(s.get("spammed_user_id"), other.get("id"))) return ok(s);
        }
        JsonObject s = withId();
        s.add("user_id", user.get("id"));
        s.add("spammed_user_id", other.get("id"));
        arr("spammed_users").add(s);
        return json(201, s);
    }

    /** POST users/{id}/spammed_users/{otherId} stands for DELETE (the app puts the other user's id there). */
    private Response unspam(Request r, JsonObject user, String otherId) {
        JsonArray list = arr("spammed_users");
        for (JsonObject s : objects(list)) {
            if (sameId(s.get("user_id"), user.get("id"))
                    && (sameId(s.get("spammed_user_id"), idValue(otherId)) || sameId(s.get("id"), idValue(otherId)))) {
                list.remove(s);
                return ok(s);
            }
        }
        return notFound(r);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* News, events, places, utilities                                                           */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * GET news: the feature's news (feature_id), of one category (category=id), newest first,
     * paged (page from 1, per_page). Without page it is the same list: every news screen asks this
     * URL when no push is pending (YtubeBaseActivity.getPushNews) and would replace the news the
     * user opened with whatever object came back, so it gets the array it cannot read; a pending
     * push asks news/{id}, one news.
     */
    private Response news(Request r) {
        List<JsonObject> list = inCategory(filter(arr("news"), featureId(r)), r.query.get("category"));
        list.sort(Comparator.comparing((JsonObject o) -> nullToEmpty(str(o, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : page(r, list)) out.add(withCategories(n));
        return ok(out);
    }

    /** GET events: the feature's events, of one category, by start date, paged; is_favorite for the asking user. */
    private Response events(Request r) {
        List<JsonObject> list = inCategory(filter(arr("events"), featureId(r)), r.query.get("category"));
        list.sort(Comparator.comparing((JsonObject o) -> nullToEmpty(str(o, "start_date"))));
        JsonArray out = new JsonArray();
        for (JsonObject e : page(r, list)) out.add(eventOut(e, r));
        return ok(out);
    }

    private JsonObject eventOut(JsonObject e, Request r) {
        JsonObject o = withCategories(e);
        o.addProperty("is_favorite", isFavorite(r.currentUserId, "Event", e.get("id")));
        return o;
    }

    /** Items name their categories by id (category_ids); the answer carries the feature's category objects and the first one's name. */
    private JsonObject withCategories(JsonObject item) {
        JsonObject o = item.deepCopy();
        JsonObject feature = feature(intOf(str(item, "feature_id")));
        JsonArray categories = new JsonArray();
        for (JsonElement id : arrayOf(item, "category_ids")) {
            for (JsonObject c : objects(feature == null ? null : feature.getAsJsonArray("categories"))) {
                if (sameId(c.get("id"), id)) categories.add(c.deepCopy());
            }
        }
        o.add("categories", categories);
        o.add("category", categories.size() > 0 ? categories.get(0).getAsJsonObject().get("name") : JsonNull.INSTANCE);
        return o;
    }

    private static List<JsonObject> inCategory(List<JsonObject> items, String category) {
        Integer id = positive(category);
        if (id == null) return items;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            for (JsonElement c : arrayOf(o, "category_ids")) {
                if (sameId(c, new JsonPrimitive(id))) {
                    list.add(o);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * GET maps: the feature's places in the bounding box (south_west_point_latitude/longitude,
     * north_east_point_latitude/longitude; a bound not given is not applied). category is either
     * a category id, or the tag "map" / "emergencies" (places with a map_category /
     * emergencies_category, narrowed to the value of map_category= / emergencies_category=).
     */
    private Response maps(Request r) {
        String category = r.query.get("category");
        String mapCategory = r.query.get("map_category");
        String emergencyCategory = r.query.get("emergencies_category");
        Double south = number(r.query.get("south_west_point_latitude"));
        Double west = number(r.query.get("south_west_point_longitude"));
        Double north = number(r.query.get("north_east_point_latitude"));
        Double east = number(r.query.get("north_east_point_longitude"));
        JsonArray out = new JsonArray();
        for (JsonObject place : filter(arr("locations"), featureId(r))) {
            if ("map".equals(category)) {
                if (trim(str(place, "map_category")).isEmpty()) continue;
                if (mapCategory != null && !mapCategory.equals(str(place, "map_category"))) continue;
            } else if ("emergencies".equals(category)) {
                if (trim(str(place, "emergencies_category")).isEmpty()) continue;
                if (emergencyCategory != null && !emergencyCategory.equals(str(place, "emergencies_category"))) continue;
            } else if (category != null && !category.equals(str(place, "category_id"))) {
                continue;
            }
            Double lat = number(str(place, "latitude"));
            Double lng = number(str(place, "longitude"));
            if (lat == null || lng == null) continue;
            if (south != null && lat < south || north != null && lat > north) continue;
            if (west != null && lng < west || east != null && lng > east) continue;
            out.add(locationOut(place, r));
        }
        return ok(out);
    }

    /**
     * GET directory: the feature's entries, of one category id. Without a feature (the sync
     * adapter's call), the entries of every directory feature.
     */
    private Response directory(Request r) {
        Integer feature = featureId(r);
        Integer category = positive(r.query.get("category"));
        JsonArray out = new JsonArray();
        for (JsonObject place : filter(arr("locations"), feature)) {
            if (feature == null && !"directory".equals(featureKind(intOf(str(place, "feature_id"))))) continue;
            if (category != null && !category.equals(intOf(str(place, "category_id")))) continue;
            out.add(locationOut(place, r));
        }
        return ok(out);
    }

    /** A place with is_favorite for the asking user and the floor-plan blocks it stands in. */
    private JsonObject locationOut(JsonObject place, Request r) {
        JsonObject o = place.deepCopy();
        o.addProperty("is_favorite", isFavorite(r.currentUserId, "Location", place.get("id")));
        JsonArray blocks = new JsonArray();
        for (JsonObject plan : objects(arr("floor_plans"))) {
            for (JsonObject block : objects(plan.getAsJsonArray("blocks"))) {
                for (JsonElement id : arrayOf(block, "location_ids")) {
                    if (!sameId(id, place.get("id"))) continue;
                    JsonObject b = new JsonObject();
                    b.addProperty("id", intOf(str(block, "id")));
                    b.add("floor_plan_id", plan.get("id"));
                    b.add("name", block.get("name"));
                    b.add("feature_id", plan.get("feature_id"));
                    blocks.add(b);
                }
            }
        }
        o.add("floor_plan_blocks", blocks);
        return o;
    }

    /** GET floor_plans/{id}: the plan; each block lists the places in it (id, floor_plan_id, name, feature_id). */
    private JsonObject floorPlanOut(JsonObject plan) {
        if (plan == null) return null;
        JsonObject o = plan.deepCopy();
        JsonArray blocks = new JsonArray();
        for (JsonObject block : objects(plan.getAsJsonArray("blocks"))) {
            JsonObject b = block.deepCopy();
            b.remove("location_ids");
            JsonArray locations = new JsonArray();
            for (JsonElement id : arrayOf(block, "location_ids")) {
                JsonObject place = find("locations", id.getAsString());
                if (place == null) continue;
                JsonObject l = new JsonObject();
                l.add("id", place.get("id"));
                l.add("floor_plan_id", plan.get("id"));
                l.add("name", place.get("name"));
                l.add("feature_id", place.get("feature_id"));
                locations.add(l);
            }
            b.add("locations", locations);
            blocks.add(b);
        }
        o.add("blocks", blocks);
        return o;
    }

    /** GET utilities: the feature's town items, of one category (city, procedure). */
    private Response utilities(Request r) {
        String category = r.query.get("category");
        JsonArray out = new JsonArray();
        for (JsonObject item : filter(arr("utilities"), featureId(r))) {
            if (category == null || category.equals(str(item, "category"))) out.add(item);
        }
        return ok(out);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Survey, live feed, alerts                                                                 */
    /* ---------------------------------------------------------------------------------------- */

    /** GET survey: the current survey, the last active one. */
    private Response survey(Request r) {
        JsonObject current = null;
        for (JsonObject s : objects(arr("surveys"))) if (!s.has("active") || bool(s, "active")) current = s;
        return one(r, current);
    }

    /**
     * POST survey_answers: survey_id, answer, comment (and gender, birthdate, zip_code). 409 when
     * that user (user_id, else the currentUserId header) already answered that survey; 201
     * otherwise; 422 without an answer, 404 for an unknown survey.
     */
    private Response surveyAnswer(Request r) {
        JsonObject survey = find("surveys", r.form.get("survey_id"));
        if (survey == null) return json(404, message("error", "Sondage inconnu."));
        String answer = trim(r.form.get("answer"));
        if (answer.isEmpty()) return invalid(error(new JsonObject(), "answer", "doit être rempli(e)"));
        JsonElement user = who(r);
        if (!user.isJsonNull()) {
            for (JsonObject a : objects(arr("survey_answers"))) {
                if (sameId(a.get("survey_id"), survey.get("id")) && sameId(a.get("user_id"), user)) {
                    return json(409, message("error", "Vous avez déjà répondu à ce sondage."));
                }
            }
        }
        JsonObject a = withId();
        a.add("survey_id", survey.get("id"));
        a.add("user_id", user);
        a.addProperty("answer", answer);
        for (String k : List.of("comment", "gender", "birthdate", "zip_code")) a.addProperty(k, r.form.get(k));
        a.addProperty("created_at", now());
        arr("survey_answers").add(a);
        return json(201, a);
    }

    /** POST live_feed: question (and user_id); 201, 422 when the question is empty. */
    private Response liveFeed(Request r) {
        String question = trim(r.form.get("question"));
        if (question.isEmpty()) return invalid(error(new JsonObject(), "question", "doit être rempli(e)"));
        JsonObject q = withId();
        q.addProperty("feature_id", featureId(r));
        q.add("user_id", who(r));
        q.addProperty("question", question);
        q.addProperty("created_at", now());
        arr("live_feed_questions").add(q);
        return json(201, q);
    }

    /** GET alerts: the reports of the feature, newest first. */
    private Response alerts(Request r) {
        List<JsonObject> list = filter(arr("alerts"), featureId(r));
        list.sort(Comparator.comparing((JsonObject o) -> nullToEmpty(str(o, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : list) out.add(a);
        return ok(out);
    }

    /**
     * POST alerts: category (a category label of the feature), address, zip_code, city,
     * description, photo_base64, latitude, longitude, feature_id (form), user_id. 201 with the
     * report (photo stored as its thumb, state "raised"); 422 without a photo or category.
     */
    private Response newAlert(Request r) {
        byte[] photo = decodeImage(r.form.get("photo_base64"));
        if (photo == null) return invalid(error(new JsonObject(), "photo_base64", "est obligatoire"));
        String label = trim(r.form.get("category"));
        if (label.isEmpty()) return invalid(error(new JsonObject(), "category", "doit être rempli(e)"));
        Integer featureId = featureId(r);
        JsonObject feature = feature(featureId);
        String name = label;
        for (JsonObject c : objects(feature == null ? null : feature.getAsJsonArray("categories"))) {
            if (label.equals(str(c, "label")) || label.equals(str(c, "id"))) name = str(c, "name");
        }
        JsonObject a = withId();
        a.addProperty("feature_id", featureId);
        a.add("user_id", who(r));
        a.addProperty("category", label);
        JsonObject category = new JsonObject();
        category.addProperty("name", name);
        a.add("reporting_category", category);
        for (String k : List.of("address", "zip_code", "city", "description", "latitude", "longitude")) {
            a.addProperty(k, r.form.get(k));
        }
        a.addProperty("state", "raised");
        a.addProperty("thumb", storeImage("alerts", photo));
        a.addProperty("created_at", now());
        arr("alerts").add(a);
        return json(201, a);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Discussions                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    /** discussion_themes[/{id}]: the themes and topics one level down (root when no id), of the feature. */
    private Response themes(Request r, String parent) {
        JsonElement parentId = new JsonPrimitive(0);
        if (parent != null) {
            JsonObject theme = find("discussion_themes", parent);
            if (theme == null) return notFound(r);
            parentId = theme.get("id");
        }
        Integer feature = featureId(r);
        JsonArray themes = new JsonArray();
        for (JsonObject t : filter(arr("discussion_themes"), feature)) {
            if (sameId(t.has("parent_id") ? t.get("parent_id") : new JsonPrimitive(0), parentId)) {
                themes.add(pick(t, "id", "name", "photo"));
            }
        }
        JsonArray topics = new JsonArray();
        for (JsonObject t : filter(arr("discussion_topics"), feature)) {
            if (sameId(t.has("theme_id") ? t.get("theme_id") : new JsonPrimitive(0), parentId)) {
                topics.add(pick(t, "id", "name", "photo", "description"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("themes", themes);
        o.add("topics", topics);
        return ok(o);
    }

    /** discussion_topics/{id}: the topic's posts, newest first, each with its comments. */
    private Response topicPosts(Request r, String topicId) {
        JsonObject topic = find("discussion_topics", topicId);
        if (topic == null) return notFound(r);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject p : objects(arr("discussion_posts"))) if (sameId(p.get("discussion_topic_id"), topic.get("id"))) posts.add(p);
        posts.sort(Comparator.comparing((JsonObject o) -> nullToEmpty(str(o, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : posts) out.add(postOut(p));
        return ok(out);
    }

    private JsonObject postOut(JsonObject p) {
        if (p == null) return null;
        JsonObject o = discussionOut(p, 0, null);
        o.add("discussion_topic_id", p.get("discussion_topic_id"));
        JsonArray comments = new JsonArray();
        for (JsonObject c : objects(arr("discussion_comments"))) {
            if (sameId(c.get("discussion_post_id"), p.get("id"))) comments.add(discussionOut(c, intOf(str(p, "id")), str(p, "id")));
        }
        o.add("comments", comments);
        return o;
    }

    /** A post or comment as DiscussionMessage: with the author's name and avatar. */
    private JsonObject discussionOut(JsonObject m, Integer parentId, String postId) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("created_at", m.get("created_at"));
        o.add("user_id", m.get("user_id"));
        o.addProperty("user_name", userName(intOf(str(m, "user_id"))));
        JsonObject author = find("users", str(m, "user_id"));
        o.add("user_avatar", author == null ? JsonNull.INSTANCE : author.get("avatar"));
        o.add("photo", m.has("photo") ? m.get("photo") : JsonNull.INSTANCE);
        o.add("message", m.get("message"));
        o.add("category", m.has("category") ? m.get("category") : JsonNull.INSTANCE);
        o.addProperty("parent_id", parentId);
        o.addProperty("discussion_post_id", postId);
        o.add("comments", new JsonArray());
        return o;
    }

    /** POST discussion_posts: a new post in discussion_topic_id, or a reply to discussion_post_id. */
    private Response newPost(Request r) {
        String postId = r.form.get("discussion_post_id");
        if (!trim(postId).isEmpty()) return newComment(r, find("discussion_posts", postId));
        JsonObject topic = find("discussion_topics", r.form.get("discussion_topic_id"));
        if (topic == null) return json(404, message("error", "Sujet inconnu."));
        JsonObject p = newMessage(r);
        if (p == null) return invalid(error(new JsonObject(), "message", "doit être rempli(e)"));
        p.add("discussion_topic_id", topic.get("id"));
        arr("discussion_posts").add(p);
        return json(201, postOut(p));
    }

    /** POST discussion_posts/{id}/discussion_comments: a comment on the post. */
    private Response newComment(Request r, JsonObject post) {
        if (post == null) return json(404, message("error", "Message inconnu."));
        JsonObject c = newMessage(r);
        if (c == null) return invalid(error(new JsonObject(), "message", "doit être rempli(e)"));
        c.add("discussion_post_id", post.get("id"));
        arr("discussion_comments").add(c);
        return json(201, discussionOut(c, intOf(str(post, "id")), str(post, "id")));
    }

    /** message and/or photo_base64 by user_id (else the asking user); null when both are empty. */
    private JsonObject newMessage(Request r) {
        String text = nullToEmpty(r.form.get("message"));
        byte[] photo = decodeImage(r.form.get("photo_base64"));
        if (text.trim().isEmpty() && photo == null) return null;
        JsonObject m = withId();
        m.add("user_id", who(r));
        m.addProperty("message", text);
        m.addProperty("photo", photo == null ? null : storeImage("discussions", photo));
        m.addProperty("created_at", now());
        return m;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Transport, jobs                                                                           */
    /* ---------------------------------------------------------------------------------------- */

    /** GET transports: the feature's lines with their directions (id, name). */
    private Response transports(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : filter(arr("transports"), featureId(r))) {
            JsonObject o = t.deepCopy();
            JsonArray directions = new JsonArray();
            for (JsonObject d : objects(t.getAsJsonArray("directions"))) {
                JsonObject dir = pick(d, "id", "name");
                dir.add("transport_id", t.get("id"));
                directions.add(dir);
            }
            o.add("directions", directions);
            out.add(o);
        }
        return ok(out);
    }

    /**
     * GET transport_directions/{id}: the direction with its stations and their schedules. A
     * station of the data lists its schedules, or its days and hours (every hour on every day).
     */
    private JsonObject directionOut(String id) {
        for (JsonObject t : objects(arr("transports"))) {
            for (JsonObject d : objects(t.getAsJsonArray("directions"))) {
                if (!sameId(d.get("id"), idValue(id))) continue;
                JsonObject o = pick(d, "id", "name");
                o.add("transport_id", t.get("id"));
                JsonArray stations = new JsonArray();
                for (JsonObject s : objects(d.getAsJsonArray("stations"))) {
                    JsonObject station = pick(s, "id", "name");
                    JsonArray schedules = s.has("schedules") ? s.getAsJsonArray("schedules").deepCopy() : new JsonArray();
                    if (!s.has("schedules")) {
                        int k = 0;
                        for (JsonElement day : arrayOf(s, "days")) {
                            for (JsonElement hour : arrayOf(s, "hours")) {
                                JsonObject sc = new JsonObject();
                                sc.addProperty("id", intOf(str(s, "id")) * 1000 + k++);
                                sc.add("day", day);
                                sc.add("hour", hour);
                                sc.add("title", d.get("name"));
                                schedules.add(sc);
                            }
                        }
                    }
                    station.add("schedules", schedules);
                    stations.add(station);
                }
                o.add("stations", stations);
                return o;
            }
        }
        return null;
    }

    /**
     * GET job_offers/search: offers of the feature whose title, company, description or city holds
     * q, and whose experience/sector/training/contract category id is in the given comma lists.
     */
    private Response jobSearch(Request r) {
        String q = trim(r.query.get("q")).toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject job : filter(arr("job_offers"), featureId(r))) {
            String text = (nullToEmpty(str(job, "title")) + " " + nullToEmpty(str(job, "company")) + " " + nullToEmpty(str(job, "description"))
                    + " " + nullToEmpty(str(job, "city"))).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && !text.contains(q)) continue;
            boolean match = true;
            for (String kind : List.of("experience", "sector", "training", "contract")) {
                String ids = r.query.get(kind + "_category_ids");
                if (ids == null || ids.trim().isEmpty()) continue;
                boolean any = false;
                for (String id : ids.split(",")) any |= sameId(job.get(kind + "_category_id"), idValue(id.trim()));
                match &= any;
            }
            if (match) out.add(job);
        }
        return ok(out);
    }

    /** POST job_applications: user_id, job_offer_id (and the sender_* fields); 201, 409 when already applied, 404 for an unknown offer. */
    private Response jobApplication(Request r) {
        JsonObject job = find("job_offers", r.form.get("job_offer_id"));
        if (job == null) return json(404, message("error", "Offre inconnue."));
        JsonElement user = who(r);
        if (user.isJsonNull()) return invalid(error(new JsonObject(), "user_id", "doit être rempli(e)"));
        for (JsonObject a : objects(arr("job_applications"))) {
            if (sameId(a.get("job_offer_id"), job.get("id")) && sameId(a.get("user_id"), user)) {
                return json(409, message("error", "Vous avez déjà postulé à cette offre."));
            }
        }
        JsonObject a = withId();
        a.add("user_id", user);
        a.add("job_offer_id", job.get("id"));
        for (String k : List.of("sender_email", "sender_content", "sender_full_name")) a.addProperty(k, r.form.get(k));
        a.addProperty("created_at", now());
        arr("job_applications").add(a);
        return json(201, a);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Helpers                                                                                   */
    /* ---------------------------------------------------------------------------------------- */

    private static Response ok(JsonElement e) {
        return json(200, e);
    }

    private static Response json(int status, JsonElement e) {
        return Response.json(status, GSON.toJson(e));
    }

    /** An object, or "not found" when there is none. */
    private static Response one(Request r, JsonObject o) {
        return o == null ? notFound(r) : ok(o);
    }

    /** A GET answers plain text (the app parses any body as its JSON result); a write answers a JSON object. */
    private static Response notFound(Request r) {
        return r.isPost() ? json(404, message("error", "Introuvable.")) : Response.text(404, "Not found");
    }

    private static Response invalid(JsonObject errors) {
        return invalid(errors, new JsonObject());
    }

    /** 422: the object o with the first error as "error" and all of them as "errors". */
    private static Response invalid(JsonObject errors, JsonObject o) {
        Map.Entry<String, JsonElement> first = errors.entrySet().iterator().next();
        o.addProperty("error", first.getKey() + " " + first.getValue().getAsJsonArray().get(0).getAsString());
        o.add("errors", errors);
        return json(422, o);
    }

    private static JsonObject error(JsonObject errors, String field, String text) {
        if (!errors.has(field)) errors.add(field, new JsonArray());
        errors.getAsJsonArray(field).add(text);
        return errors;
    }

    private static JsonObject message(String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(key, text);
        return o;
    }

    private JsonObject withId() {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        return o;
    }

    private static String now() {
        return ZonedDateTime.now(ZONE).format(DATETIME);
    }

    private static String shownDate(String datetime) {
        try {
            return ZonedDateTime.parse(datetime, DATETIME).format(SHOWN);
        } catch (Exception e) {
            return nullToEmpty(datetime);
        }
    }

    private JsonArray arr(String name) {
        return arrayOf(data, name);
    }

    /** The array under that key, created when missing. */
    private static JsonArray arrayOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String collection, String id) {
        return findIn(arr(collection), id);
    }

    private static JsonObject findIn(JsonArray a, String id) {
        JsonElement wanted = idValue(id);
        if (wanted.isJsonNull()) return null;
        for (JsonObject o : objects(a)) if (sameId(o.get("id"), wanted)) return o;
        return null;
    }

    /** The items of a feature (all when none is asked). */
    private static List<JsonObject> filter(JsonArray a, Integer feature) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(a)) if (feature == null || feature.equals(intOf(str(o, "feature_id")))) list.add(o);
        return list;
    }

    private static List<JsonObject> page(Request r, List<JsonObject> all) {
        Integer page = positive(r.query.get("page"));
        Integer perPage = positive(r.query.get("per_page"));
        if (page == null || perPage == null) return all;
        long from = (long) (page - 1) * perPage;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + perPage));
    }

    /** The feature a request is about: feature_id of the query, else of the form; "null", 0 or junk mean none. */
    private static Integer featureId(Request r) {
        Integer q = positive(r.query.get("feature_id"));
        return q != null ? q : positive(r.form.get("feature_id"));
    }

    /** Who writes: the form's user_id, else the currentUserId header (JSON null when neither). */
    private static JsonElement who(Request r) {
        String id = trim(r.form.get("user_id"));
        return idValue(id.isEmpty() ? r.currentUserId : id);
    }

    private static Map<String, String> fields(Map<String, String> form) {
        Map<String, String> f = new LinkedHashMap<>(form);
        f.keySet().removeAll(NOT_DATA);
        return f;
    }

    /** Form values into an entry; "true"/"false" become booleans (e.g. the insurance switch). */
    private static void put(JsonObject item, Map<String, String> f) {
        for (Map.Entry<String, String> e : f.entrySet()) {
            if ("true".equals(e.getValue()) || "false".equals(e.getValue())) item.addProperty(e.getKey(), Boolean.valueOf(e.getValue()));
            else item.addProperty(e.getKey(), e.getValue());
        }
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject p = new JsonObject();
        for (String k : keys) p.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return p;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        String v = str(o, key);
        return "true".equals(v);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static Integer intOf(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer positive(String s) {
        Integer i = intOf(s);
        return i != null && i > 0 ? i : null;
    }

    private static Double number(String s) {
        if (s == null) return null;
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An id as stored: a number when it reads as one, JSON null when empty or "null". */
    private static JsonElement idValue(String s) {
        Integer i = intOf(s);
        if (i != null) return new JsonPrimitive(i);
        return s == null || s.trim().isEmpty() || s.trim().equals("null") ? JsonNull.INSTANCE : new JsonPrimitive(s.trim());
    }

    /** Ids compare by value, whether held as numbers or strings. */
    private static boolean sameId(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull() || !a.isJsonPrimitive() || !b.isJsonPrimitive()) return false;
        return a.getAsString().trim().equals(b.getAsString().trim());
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) max = Math.max(max, maxId(c));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals("id") && en.getValue().isJsonPrimitive()) {
                    Integer i = intOf(en.getValue().getAsString());
                    if (i != null) max = Math.max(max, i);
                } else {
                    max = Math.max(max, maxId(en.getValue()));
                }
            }
        }
        return max;
    }

    /** Base64 image as the app sends it (Android Base64.DEFAULT, lines wrapped); null when empty or not Base64. */
    private static byte[] decodeImage(String base64) {
        if (base64 == null || base64.trim().isEmpty() || base64.trim().equals("null")) return null;
        String b = base64.trim();
        int comma = b.indexOf(',');
        if (b.startsWith("data:") && comma > 0) b = b.substring(comma + 1);
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(b);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Keeps an image the app sent; the path is then served as that image. */
    private String storeImage(String folder, byte[] image) {
        boolean png = image.length > 3 && (image[0] & 0xFF) == 0x89 && image[1] == 'P';
        String path = "/uploads/" + folder + "/" + (nextId++) + (png ? ".png" : ".jpg");
        uploads.put(path, image);
        return path;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
