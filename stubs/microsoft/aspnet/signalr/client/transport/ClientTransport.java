// Stand-in for the SignalR Java client's ClientTransport (microsoft.aspnet.signalr.client.transport):
// how a HubConnection reaches the hub.
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

public interface ClientTransport {
    /** Opens a connection to the hubs (comma-separated names) at url; returns its id. */
    String connect(String url, String hubs) throws IOException;

    /** Waits for the messages sent to the connection; null once the hub no longer knows it. */
    JsonArray receive(String url, String connectionId) throws IOException;

    void send(String url, String connectionId, JsonObject message) throws IOException;

    void abort(String url, String connectionId) throws IOException;
}
