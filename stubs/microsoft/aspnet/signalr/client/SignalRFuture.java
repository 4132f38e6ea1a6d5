// Stand-in for the SignalR Java client's SignalRFuture (microsoft.aspnet.signalr.client): the result of
// a start or an invoke; get() waits for it and throws when it failed.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

public class SignalRFuture<V> extends CompletableFuture<V> {
}
