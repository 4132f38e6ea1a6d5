// Stand-in for the app's server (an ASP.NET service with the SignalR hub "ChatHub"), which can't be had
// here: POST {base}api/sync/SendReciveData with every MethodName the app sends, the Home/ image
// addresses, and the hub's long-polling protocol that the stand-in SignalR client
// (microsoft.aspnet.signalr.client.transport.LongPollingTransport) speaks under /signalr/. It keeps all
// it is sent in memory and answers from that. Run: java Server.MessengerServer [port, default 80].
package Server;

import Models.Attachment2;
import Models.Conversation2;
import Models.Error2;
import Models.Message2;
import Models.Notification2;
import Models.PorniriApp2;
import Models.SendReciveData2;
import Models.User2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class MessengerServer {
    // What it holds; the API's answers are computed under the server's lock (synchronized on it).
    public final Map<String, User2> users = new LinkedHashMap<>();
    public final Map<String, Conversation2> conversations = new LinkedHashMap<>();
    /** Conversation guid -> the guids of its members. */
    public final Map<String, Set<String>> members = new LinkedHashMap<>();
    public final Map<String, Message2> messages = new LinkedHashMap<>();
    public final Map<String, Attachment2> attachments = new LinkedHashMap<>();
    /** Message guid -> the guids of the users who have read it. */
    public final Map<String, Set<String>> readBy = new LinkedHashMap<>();
    /** User guid -> their saved messages by guid. */
    public final Map<String, Map<String, Message2>> saved = new LinkedHashMap<>();
    public final Map<String, String> statuses = new LinkedHashMap<>();
    public final Map<String, Date> lastActivity = new LinkedHashMap<>();
    /** One entry (PorniriAplicatie 1) per app start. */
    public final List<PorniriApp2> starts = new ArrayList<>();
    public final List<Error2> errors = new ArrayList<>();
    /** Every SendEmail request: ToEmail, Subject, Body. */
    public final List<SendReciveData2> outbox = new ArrayList<>();
    /** Hub connection id -> the messages waiting for its next poll. */
    public final Map<String, BlockingQueue<JsonElement>> hubClients = new ConcurrentHashMap<>();

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    // Reads the app's Dates (Gson's default form, or the ISO form it reads), writes them as ISO in GMT.
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
                try {
                    return iso().parse(json.getAsString());
                } catch (ParseException e) {
                    return new Gson().fromJson(json, Date.class);
                }
            })
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(iso().format(date)))
            .create();
    private HttpServer server;
    private ExecutorService pool;

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat(ISO, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("MessengerServer listening on port " + port);
    }

    public static MessengerServer start(int port) throws IOException {
        MessengerServer s = new MessengerServer();
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MessengerServer");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        hubClients.clear();
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.endsWith("/api/sync/SendReciveData") && x.getRequestMethod().equals("POST"))
                api(x, new String(body, StandardCharsets.UTF_8));
            else if (path.contains("/Home/"))
                image(x, path.substring(path.indexOf("/Home/") + 6), param(x, "guid"));
            else if (path.startsWith("/signalr/"))
                hub(x, path.substring(9), param(x, "id"), new String(body, StandardCharsets.UTF_8));
            else
                reply(x, 404, "Not found", "text/plain");
        } catch (RuntimeException | InterruptedException e) {
            reply(x, 500, e.toString(), "text/plain");
        } finally {
            x.close();
        }
    }

    private static String param(HttpExchange x, String name) {
        String query = x.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    private static void reply(HttpExchange x, int code, Object body, String type) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- HTTP API ----

    private void api(HttpExchange x, String body) throws IOException {
        SendReciveData2 answer;
        int code = 200;
        synchronized (this) {
            SendReciveData2 q = null;
            try {
                q = gson.fromJson(body, SendReciveData2.class);
                answer = answer(q);
            } catch (RuntimeException e) {
                Error2 error = new Error2();
                error.setGuid(UUID.randomUUID().toString());
                error.setDate(new Date());
                error.setAddingModifyingDate(error.getDate());
                if (q != null)
                    for (String g : new String[]{q.getGuid(), q.getResponseMessage(), q.getUser() != null ? q.getUser().getGuid() : null})
                        if (g != null && users.containsKey(g) && error.getUserGuid() == null) error.setUserGuid(g);
                error.setErrorMessage((q != null ? q.getMethodName() + ": " : "") + e);
                errors.add(error);
                answer = new SendReciveData2();
                answer.setResponseMessage("Eroare server! " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                code = 500;
            }
            body = gson.toJson(answer);
        }
        reply(x, code, body, "application/json; charset=utf-8");
    }

    private SendReciveData2 answer(SendReciveData2 q) {
        SendReciveData2 r = new SendReciveData2();
        String guid = q.getGuid(), rm = q.getResponseMessage();
        r.setMethodName(q.getMethodName());
        r.setResponseMessage("Success!");
        User2 u;
        switch (String.valueOf(q.getMethodName())) {
            // Accounts
            case "EmailExists":
                r.setResponseMessage(byEmail(guid) != null ? "Exists!" : "Email liber");
                break;
            case "RegisterUser":
                u = q.getUser();
                if (byEmail(u.getEmail()) != null) r.setResponseMessage("Exista deja un cont cu acest email!");
                else users.put(u.getGuid(), u);
                break;
            case "LoginUser1":
            case "LoginUser":
                u = byEmail(q.getUserName());
                if (u == null || !String.valueOf(u.getPassword()).equals(q.getPassword())) r.setResponseMessage("Email sau parola gresita!");
                else {
                    r.setUser(u);
                    started(u);
                }
                break;
            case "GetUserByGuid":
                r.setUser(users.get(guid));
                if (r.getUser() != null) started(r.getUser());
                break;
            case "ResetPassword":
                u = byEmail(q.getUserName());
                if (u == null) r.setResponseMessage("Nu exista niciun cont cu acest email!");
                else u.setPassword(q.getPassword());
                break;
            case "ChangePassword":
                user(q.getUser().getGuid()).setPassword(q.getUser().getPassword());
                r.setResponseMessage("Parola a fost schimbata!");
                break;
            case "EditUser":
                u = user(q.getUser().getGuid());
                u.setFirstName(q.getUser().getFirstName());
                u.setLastName(q.getUser().getLastName());
                if (q.getUser().getLogoImage() != null) u.setLogoImage(q.getUser().getLogoImage());
                u.setAddingModifyingDate(new Date());
                r.setResponseMessage("Profilul a fost salvat!");
                break;
            case "SaveProfileImage":
                user(guid).setLogoImage(rm);
                r.setResponseMessage("Imaginea a fost salvata!");
                break;
            case "DeleteUser":
                users.remove(user(guid).getGuid());
                for (Message2 m : new ArrayList<>(messages.values()))
                    if (guid.equals(m.getUserGuid())) deleteMessage(m.getGuid());
                for (String c : new ArrayList<>(members.keySet())) {
                    members.get(c).remove(guid);
                    if (members.get(c).isEmpty()) deleteConversation(c);
                }
                readBy.values().forEach(readers -> readers.remove(guid));
                saved.remove(guid);
                statuses.remove(guid);
                lastActivity.remove(guid);
                r.setResponseMessage("Contul a fost sters!");
                break;
            case "SendEmail":
                outbox.add(q);
                System.out.println("=== Mail to " + q.getToEmail() + ": " + q.getSubject() + "\n" + q.getBody() + "\n===");
                break;
            case "GetUtilizareDate": {
                long bytes = 0;
                for (Message2 m : messages.values())
                    if (guid.equals(m.getUserGuid()) && m.getmessage() != null) bytes += m.getmessage().getBytes(StandardCharsets.UTF_8).length;
                for (Attachment2 a : attachments.values()) {
                    Message2 m = messages.get(a.getMessageGuid());
                    if (m != null && guid.equals(m.getUserGuid())) bytes += decode(a.getFile()).length;
                }
                r.setGuid(size(bytes));
                break;
            }
            // Conversations
            case "GetConversationsList":
                r.setConversation2List(conversations.values().stream().filter(c -> members(c.getGuid()).contains(guid))
                        .map(c -> view(c, guid)).sorted(Comparator.comparing(Conversation2::getLastMessageDate).reversed())
                        .collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "SearchUser":
                r.setUsersList(search(q.getSearch()));
                break;
            case "AddUserInConversation": {
                String picked = q.getUserGuid();
                Conversation2 c = conversations.get(guid);
                if (c == null)
                    for (Conversation2 other : conversations.values())
                        if (members(other.getGuid()).equals(new LinkedHashSet<>(List.of(rm, picked)))) c = other;
                if (c == null) {
                    c = new Conversation2();
                    c.setGuid(guid != null ? guid : UUID.randomUUID().toString());
                    c.setAddingModifyingDate(new Date());
                    conversations.put(c.getGuid(), c);
                    members.put(c.getGuid(), new LinkedHashSet<>(List.of(rm)));
                }
                members.computeIfAbsent(c.getGuid(), k -> new LinkedHashSet<>()).add(picked);
                r.setConversation2(view(c, rm));
                break;
            }
            case "GetConversationUsers":
                r.setUsersList(members(guid).stream().filter(users::containsKey).map(users::get).collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "ScoateUserDinConversatie":
                members(guid).remove(q.getUserGuid());
                r.setResponseMessage("Utilizatorul a fost scos din conversatie!");
                break;
            case "GetConversationByGuid":
                r.setConversation2(conversations.containsKey(guid) ? view(conversations.get(guid), rm) : null);
                break;
            case "DeleteConversation":
                deleteConversation(guid);
                r.setResponseMessage("Conversatia a fost stearsa!");
                break;
            case "GetMessagesByConversationGuid":
                r.setMessage2List(named(messagesOf(guid)));
                break;
            case "AddMessage":
                messages.put(q.getMessage2().getGuid(), q.getMessage2());
                break;
            case "AddAttachments":
                if (q.getAttachment2List() != null)
                    for (Attachment2 a : q.getAttachment2List()) attachments.put(a.getGuid(), a);
                break;
            case "GetAttachmentsByMessageGuid":
                r.setAttachment2List(attachments.values().stream().filter(a -> guid.equals(a.getMessageGuid())).collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "GetConversationImages":
                r.setAttachment2List(attachments.values().stream().filter(a -> messages.containsKey(a.getMessageGuid())
                        && guid.equals(messages.get(a.getMessageGuid()).getConversationGuid())).collect(Collectors.toCollection(ArrayList::new)));
                break;
            case "SetConvCitit":
                for (Message2 m : messagesOf(rm)) readBy.computeIfAbsent(m.getGuid(), k -> new LinkedHashSet<>()).add(guid);
                break;
            case "SaveUserStatus":
                statuses.put(guid, rm);
                lastActivity.put(guid, q.getFromDate() != null ? q.getFromDate() : new Date());
                break;
            case "DeleteMessages":
                for (Message2 m : q.getMessage2List()) deleteMessage(m.getGuid());
                r.setResponseMessage("Mesajele au fost sterse!");
                break;
            case "SaveMessages":
                for (Message2 m : q.getMessage2List()) saved.computeIfAbsent(guid, k -> new LinkedHashMap<>()).put(m.getGuid(), m);
                r.setResponseMessage("Mesajele au fost salvate!");
                break;
            case "GetMesajeMarcateList":
                r.setMessage2List(named(new ArrayList<>(saved.getOrDefault(guid, new LinkedHashMap<>()).values())));
                break;
            case "DeleteSavedMessage":
                r.setResponseMessage(saved.getOrDefault(guid, new LinkedHashMap<>()).remove(rm) != null
                        ? "Mesajul a fost sters din lista de mesaje marcate!" : "Mesajul nu a fost gasit!");
                break;
            case "GetNotificationMessage": {
                ArrayList<Notification2> list = new ArrayList<>();
                for (Conversation2 c : conversations.values())
                    if (members(c.getGuid()).contains(guid))
                        for (Message2 m : messagesOf(c.getGuid()))
                            if (!guid.equals(m.getUserGuid()) && !readBy.getOrDefault(m.getGuid(), Set.of()).contains(guid)) {
                                Notification2 n = new Notification2();
                                n.setObjectGuid(m.getGuid());
                                n.setUserGuid(guid);
                                n.setNotificationType("Message");
                                n.setNotificationMessage(m.getmessage());
                                n.setProfName(name(users.get(m.getUserGuid())));
                                n.setNoua(true);
                                n.setAddingModifyingDate(sent(m));
                                list.add(n);
                            }
                r.setNotification2List(list);
                break;
            }
            // Administration
            case "GetUsersList1":
                r.setUser2List(search(null));
                break;
            case "GetUsersList":
                r.setUser2List(search(q.getUserName()));
                break;
            case "GetConversationsListAdmin": {
                String s = lower(q.getUserName());
                r.setConversation2List(conversations.values().stream().map(c -> view(c, null))
                        .filter(c -> lower(c.getToUserName()).contains(s) || lower(c.getLastMessage()).contains(s))
                        .collect(Collectors.toCollection(ArrayList::new)));
                break;
            }
            case "GetPorniriAppList": {
                Map<String, PorniriApp2> days = new LinkedHashMap<>();
                for (PorniriApp2 p : starts)
                    if ((q.getFromDate() == null || !p.getDate().before(q.getFromDate())) && (q.getToDate() == null || !p.getDate().after(q.getToDate()))) {
                        Calendar day = Calendar.getInstance();
                        day.setTime(p.getDate());
                        day.set(Calendar.HOUR_OF_DAY, 0);
                        day.set(Calendar.MINUTE, 0);
                        day.set(Calendar.SECOND, 0);
                        day.set(Calendar.MILLISECOND, 0);
                        PorniriApp2 d = days.computeIfAbsent(p.getUserGuid() + day.getTimeInMillis(), k -> {
                            PorniriApp2 n = new PorniriApp2();
                            n.setGuid(UUID.randomUUID().toString());
                            n.setUserGuid(p.getUserGuid());
                            n.setUserName(p.getUserName());
                            n.setEmail(p.getEmail());
                            n.setDate(day.getTime());
                            return n;
                        });
                        d.setPorniriAplicatie(d.getPorniriAplicatie() + 1);
                    }
                r.setPorniriAppList(new ArrayList<>(days.values()));
                break;
            }
            case "GetErrorsList":
                r.setError2List(new ArrayList<>(errors));
                break;
            case "DeleteAllErrors":
                errors.clear();
                r.setResponseMessage("Erorile au fost sterse!");
                break;
            case "GetDatabaseData":
                r.setGuid(size(gson.toJson(new Object[]{users, conversations, members, messages, attachments, readBy, saved,
                        statuses, lastActivity, starts, errors, outbox}).getBytes(StandardCharsets.UTF_8).length));
                break;
            default:
                throw new IllegalArgumentException("Metoda necunoscuta: " + q.getMethodName());
        }
        return r;
    }

    private User2 user(String guid) {
        User2 u = users.get(guid);
        if (u == null) throw new IllegalArgumentException("Utilizatorul nu a fost gasit!");
        return u;
    }

    private User2 byEmail(String email) {
        for (User2 u : users.values())
            if (u.getEmail() != null && u.getEmail().equalsIgnoreCase(email)) return u;
        return null;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static String name(User2 u) {
        return u == null ? "" : ((u.getFirstName() != null ? u.getFirstName() : "") + " " + (u.getLastName() != null ? u.getLastName() : "")).trim();
    }

    private ArrayList<User2> search(String text) {
        String s = lower(text);
        return users.values().stream().filter(u -> lower(u.getEmail()).contains(s) || lower(u.getFirstName()).contains(s) || lower(u.getLastName()).contains(s))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private void started(User2 u) {
        PorniriApp2 p = new PorniriApp2();
        p.setGuid(UUID.randomUUID().toString());
        p.setUserGuid(u.getGuid());
        p.setUserName(name(u));
        p.setEmail(u.getEmail());
        p.setDate(new Date());
        p.setAddingModifyingDate(p.getDate());
        p.setPorniriAplicatie(1);
        starts.add(p);
    }

    private Set<String> members(String conversation) {
        return members.getOrDefault(conversation, new LinkedHashSet<>());
    }

    private static Date sent(Message2 m) {
        return m.getSentDate1() > 0 ? new Date(m.getSentDate1()) : m.getSentDate();
    }

    private List<Message2> messagesOf(String conversation) {
        return messages.values().stream().filter(m -> conversation != null && conversation.equals(m.getConversationGuid()))
                .sorted(Comparator.comparingLong(Message2::getSentDate1)).collect(Collectors.toList());
    }

    /** Read once a member other than its sender has read it. */
    private boolean citit(Message2 m) {
        for (String reader : readBy.getOrDefault(m.getGuid(), Set.of()))
            if (!reader.equals(m.getUserGuid())) return true;
        return false;
    }

    private ArrayList<Message2> named(List<Message2> list) {
        for (Message2 m : list) {
            m.setUserName(name(users.get(m.getUserGuid())));
            m.setCititNecitit(citit(m) ? "Citit" : "Necitit");
        }
        return new ArrayList<>(list);
    }

    /** The conversation as user me sees it (me null: as the administrator sees it, naming every member). */
    private Conversation2 view(Conversation2 c, String me) {
        Conversation2 v = new Conversation2();
        v.setGuid(c.getGuid());
        v.setAddingModifyingDate(c.getAddingModifyingDate());
        List<User2> others = members(c.getGuid()).stream().filter(g -> !g.equals(me) && users.containsKey(g)).map(users::get).collect(Collectors.toList());
        v.setToUserName(others.stream().map(MessengerServer::name).collect(Collectors.joining(", ")));
        if (!others.isEmpty()) {
            User2 o = others.get(0);
            v.setToUserGuid(o.getGuid());
            v.setToUserPicture(o.getLogoImage());
            v.setToUserEmail(o.getEmail());
            v.setToUserCreationDate(o.getCreationDate());
            v.setToUserStatus(statuses.get(o.getGuid()));
            v.setLastActivityDate(lastActivity.get(o.getGuid()));
        }
        List<Message2> list = messagesOf(c.getGuid());
        Message2 last = list.isEmpty() ? null : list.get(list.size() - 1);
        v.setLastMessage(last != null ? last.getmessage() : "");
        v.setLastMessageDate(last != null && sent(last) != null ? sent(last) : c.getAddingModifyingDate());
        int unread = 0;
        boolean noi = false;
        for (Message2 m : list) {
            if (me != null && !me.equals(m.getUserGuid()) && !readBy.getOrDefault(m.getGuid(), Set.of()).contains(me)) unread++;
            noi |= !citit(m);
        }
        v.setNewMessages(unread);
        v.setNoi(noi);
        return v;
    }

    private void deleteMessage(String guid) {
        messages.remove(guid);
        readBy.remove(guid);
        attachments.values().removeIf(a -> guid.equals(a.getMessageGuid()));
    }

    private void deleteConversation(String guid) {
        for (Message2 m : messagesOf(guid)) deleteMessage(m.getGuid());
        conversations.remove(guid);
        members.remove(guid);
    }

    private static byte[] decode(String base64) {
        return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1024 * 1024 ? String.format(Locale.US, "%.2f KB", bytes / 1024.0)
                : String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024));
    }

    // ---- Home/ images ----

    private void image(HttpExchange x, String name, String guid) throws IOException {
        String base64 = null;
        synchronized (this) {
            if (name.equals("GetUserLogo1") && users.containsKey(guid)) base64 = users.get(guid).getLogoImage();
            if (name.equals("GetAttachmentImage") && attachments.containsKey(guid)) base64 = attachments.get(guid).getFile();
            if (name.equals("GetFirstAttachmentImage"))
                for (Attachment2 a : attachments.values())
                    if (a.getMessageGuid() != null && a.getMessageGuid().equals(guid)) {
                        base64 = a.getFile();
                        break;
                    }
        }
        if (base64 == null || base64.isEmpty()) reply(x, 404, "No image", "text/plain");
        else reply(x, 200, decode(base64), "image/jpeg");
    }

    // ---- The hub "ChatHub": invoke("send", args...) broadcasts "broadcastMessage"(args...) to every client ----

    private void hub(HttpExchange x, String op, String id, String body) throws IOException, InterruptedException {
        BlockingQueue<JsonElement> queue = id != null ? hubClients.get(id) : null;
        switch (op) {
            case "connect":
                if (!"chathub".equalsIgnoreCase(param(x, "hubs"))) {
                    reply(x, 404, "No such hub", "text/plain");
                    return;
                }
                id = UUID.randomUUID().toString();
                hubClients.put(id, new LinkedBlockingQueue<>());
                reply(x, 200, id, "text/plain");
                return;
            case "abort":
                hubClients.remove(id);
                if (queue != null) queue.offer(JsonNull.INSTANCE); // wakes its waiting poll, which then answers 404
                reply(x, 200, "", "text/plain");
                return;
        }
        if (queue == null) {
            reply(x, 404, "Unknown connection", "text/plain");
        } else if (op.equals("poll")) {
            JsonArray out = new JsonArray();
            JsonElement first = queue.poll(20, TimeUnit.SECONDS);
            if (hubClients.get(id) != queue) {
                reply(x, 404, "Connection ended", "text/plain");
                return;
            }
            if (first != null) {
                List<JsonElement> rest = new ArrayList<>();
                queue.drainTo(rest);
                out.add(first);
                rest.forEach(out::add);
            }
            reply(x, 200, out, "application/json; charset=utf-8");
        } else if (op.equals("send")) {
            JsonObject call = JsonParser.parseString(body).getAsJsonObject();
            if (!"send".equalsIgnoreCase(call.get("M").getAsString())) {
                reply(x, 400, "Unknown hub method", "text/plain");
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("H", "ChatHub");
            message.addProperty("M", "broadcastMessage");
            message.add("A", call.get("A"));
            for (BlockingQueue<JsonElement> client : hubClients.values()) client.offer(message);
            reply(x, 200, "{}", "application/json");
        } else {
            reply(x, 404, "Not found", "text/plain");
        }
    }
}
