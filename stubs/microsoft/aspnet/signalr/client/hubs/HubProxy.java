// Stand-in for the SignalR Java client's HubProxy (microsoft.aspnet.signalr.client.hubs): invokes the
// hub's methods and hands the hub's messages to the handlers subscribed with on(...).
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private static final Gson gson = new Gson();
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<Consumer<JsonArray>>> subscriptions = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /**
     * Unlike the library, which tags each invocation with an id and completes the future with the
     * hub's result, this stub sends no id and completes the future as soon as the send succeeds.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        JsonObject message = new JsonObject();
        message.addProperty("H", hubName);
        message.addProperty("M", method);
        message.add("A", gson.toJsonTree(args));
        return connection.send(message);
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler, final Class<E1> parameter1, final Class<E2> parameter2) {
        subscriptions.computeIfAbsent(eventName.toLowerCase(Locale.ROOT), k -> new CopyOnWriteArrayList<>())
                .add(args -> handler.run(argument(args, 0, parameter1), argument(args, 1, parameter2)));
    }

    private static <E> E argument(JsonArray args, int index, Class<E> type) {
        return args != null && index < args.size() ? gson.fromJson(args.get(index), type) : null;
    }

    void dispatch(String method, JsonArray args) {
        List<Consumer<JsonArray>> handlers = subscriptions.get(method.toLowerCase(Locale.ROOT));
        if (handlers != null)
            for (Consumer<JsonArray> handler : handlers) handler.accept(args);
    }
}
