// Stand-in for the SignalR Java client's LongPollingTransport (microsoft.aspnet.signalr.client.transport).
// Its protocol, served by Server.MessengerServer, all under {url}/signalr/:
//   POST connect?hubs=ChatHub      -> the connection id (text)
//   GET  poll?id=ID                -> a JSON array of messages {"H","M","A"}, after up to 20 s of waiting
//   POST send?id=ID, body {"H","M","A"} -> the hub runs method M with arguments A
//   POST abort?id=ID               -> the connection ends
// An unknown connection id is answered 404.
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;

public class LongPollingTransport implements ClientTransport {
    private final Logger logger;

    public LongPollingTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String connect(String url, String hubs) throws IOException {
        String id = Platform.getComponent().request("POST", url + "/signalr/connect?hubs=" + URLEncoder.encode(hubs, "UTF-8"), "");
        if (id == null) throw new IOException("No hub " + hubs + " at " + url);
        return id;
    }

    @Override
    public JsonArray receive(String url, String connectionId) throws IOException {
        String body = Platform.getComponent().request("GET", url + "/signalr/poll?id=" + connectionId, null);
        if (body == null) logger.log("The hub closed connection " + connectionId);
        return body == null ? null : JsonParser.parseString(body).getAsJsonArray();
    }

    @Override
    public void send(String url, String connectionId, JsonObject message) throws IOException {
        if (Platform.getComponent().request("POST", url + "/signalr/send?id=" + connectionId, message.toString()) == null)
            throw new IOException("The hub does not know connection " + connectionId);
    }

    @Override
    public void abort(String url, String connectionId) throws IOException {
        Platform.getComponent().request("POST", url + "/signalr/abort?id=" + connectionId, "");
    }
}
