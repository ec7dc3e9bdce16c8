// Stands in for a phone's SD card, for runs and tests only: Robolectric's Context.getExternalFilesDirs
// lists one volume. Once insert(dir) is called, it lists the card's app folder as the second one, as a
// phone with a card does. Use with @Config(shadows = SdCard.class).
package stub.phone;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SdCard extends ShadowContextImpl {
    private static File card;

    public static void insert(File dir) {
        card = dir;
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        File[] dirs = super.getExternalFilesDirs(type);
        if (card == null) {
            return dirs;
        }
        File files = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files" + (type == null ? "" : "/" + type));
        files.mkdirs();
        return new File[] {dirs[0], files};
    }

    @Resetter
    public static void eject() {
        card = null;
        ShadowContextImpl.reset();
    }
}
