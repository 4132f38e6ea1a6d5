// Stand-in for the SignalR Java client's MessageReceivedHandler (microsoft.aspnet.signalr.client):
// sees every message a connection receives, as {"H": hub, "M": method, "A": [arguments]}.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
