// Stand-in for the SignalR Java client's SubscriptionHandler2 (microsoft.aspnet.signalr.client.hubs):
// called with the two arguments of each hub message it is subscribed to.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler2<E1, E2> {
    void run(E1 p1, E2 p2);
}
