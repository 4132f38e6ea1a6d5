// Stand-in for the SignalR Java client's Logger (microsoft.aspnet.signalr.client): where a connection
// and its transport report what goes wrong.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message);
}
