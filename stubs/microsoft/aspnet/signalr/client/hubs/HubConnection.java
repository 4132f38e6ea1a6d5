// Stand-in for the SignalR Java client's HubConnection (microsoft.aspnet.signalr.client.hubs): connects
// to the hubs at a URL through a transport, polls for their messages on a thread of its own and hands
// each to the received(...) handlers and to its hub's proxy.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    private final String url;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();
    private final List<MessageReceivedHandler> handlers = new CopyOnWriteArrayList<>();
    private final Logger logger = message -> System.err.println("SignalR: " + message);
    // Connect, sends and abort go out one after another, in the order they were asked for.
    private final ExecutorService outgoing = Executors.newSingleThreadExecutor(HubConnection::daemon);
    private volatile ClientTransport transport;
    private volatile String connectionId;
    private volatile boolean stopped;

    public HubConnection(String url) {
        // Unlike the library, whose HubConnection(url) appends signalr to the URL, this stub only
        // drops a trailing slash and leaves the /signalr/ path to the transport.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "SignalR");
        thread.setDaemon(true);
        return thread;
    }

    public Logger getLogger() {
        return logger;
    }

    public HubProxy createHubProxy(String hubName) {
        // Unlike the library, which throws when a proxy is created once the connection has left
        // the disconnected state, this stub adds one at any time; a hub added after start is not
        // named in the connect request.
        return proxies.computeIfAbsent(hubName.toLowerCase(Locale.ROOT), k -> new HubProxy(this, hubName));
    }

    public void received(MessageReceivedHandler handler) {
        handlers.add(handler);
    }

    public SignalRFuture<Void> start(ClientTransport clientTransport) {
        transport = clientTransport;
        SignalRFuture<Void> future = new SignalRFuture<>();
        outgoing.execute(() -> {
            try {
                connectionId = transport.connect(url, String.join(",", proxies.keySet()));
                daemon(this::poll).start();
                future.complete(null);
            } catch (Exception e) {
                logger.log("Connect to " + url + " failed: " + e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private void poll() {
        String id = connectionId;
        while (!stopped) {
            JsonArray messages;
            try {
                messages = transport.receive(url, id);
            } catch (IOException e) {
                if (stopped) return;
                logger.log("Poll failed: " + e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            if (messages == null) return;
            for (JsonElement message : messages) {
                try {
                    for (MessageReceivedHandler handler : handlers) handler.onMessageReceived(message);
                    JsonObject m = message.getAsJsonObject();
                    HubProxy proxy = proxies.get(m.get("H").getAsString().toLowerCase(Locale.ROOT));
                    if (proxy != null) proxy.dispatch(m.get("M").getAsString(), m.getAsJsonArray("A"));
                } catch (RuntimeException e) {
                    logger.log("A handler failed: " + e);
                }
            }
        }
    }

    SignalRFuture<Void> send(JsonObject message) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        try {
            outgoing.execute(() -> {
                try {
                    if (connectionId == null) throw new IOException("Not connected");
                    transport.send(url, connectionId, message);
                    future.complete(null);
                } catch (Exception e) {
                    logger.log("Send failed: " + e);
                    future.completeExceptionally(e);
                }
            });
        } catch (RuntimeException e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        outgoing.execute(() -> {
            try {
                if (connectionId != null) transport.abort(url, connectionId);
            } catch (IOException e) {
                logger.log("Abort failed: " + e);
            }
        });
        outgoing.shutdown();
    }
}
