// Stands in for the phone's service manager, for the app's services named to it: Robolectric
// neither creates a service on bindService nor runs what startService asks for. A registered service
// is created once (onCreate), its onBind binder is handed to each bindService that names it, and
// deliver() gives it each startService intent in order through onStartCommand, as the system does.
package stub.phone;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class ServiceHost {
    private static final Map<ComponentName, Service> services = new HashMap<>();
    private static int startId;

    public static synchronized <T extends Service> T register(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, cls);
        T service = Robolectric.buildService(cls).create().get();
        services.put(name, service);
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        return service;
    }

    /** Hands the registered services the start intents asked for so far; true if there were any. */
    public static synchronized boolean deliver() {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = i.getComponent() == null ? null : services.get(i.getComponent());
            if (service != null) {
                service.onStartCommand(i, 0, ++startId);
                any = true;
            }
        }
        return any;
    }
}
