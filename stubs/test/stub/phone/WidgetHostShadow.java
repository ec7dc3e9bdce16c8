// Stands in for the home screen's widget host, for the start and tests: Robolectric's AppWidgetManager
// draws updates sent for widget ids, but drops those sent for a provider (updateAppWidget(ComponentName,
// RemoteViews)), which the app's widgets use. This shadow draws such an update into every placed
// widget of that provider, as a launcher does. Use with @Config(shadows = WidgetHostShadow.class).
package stub.phone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
