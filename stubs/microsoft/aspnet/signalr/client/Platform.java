// Stand-in for the SignalR Java client's Platform (microsoft.aspnet.signalr.client), which no registry
// reachable here serves: it holds the platform component that makes the HTTP calls.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {
    private static AndroidPlatformComponent component = new AndroidPlatformComponent();

    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static AndroidPlatformComponent getComponent() {
        return component;
    }
}
