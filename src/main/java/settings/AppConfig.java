package settings;

import android.content.Context;

import com.tapcrowd.app.TCApplication;

/** The app's labels and colours, read from its resources by name. */
public final class AppConfig {

    private AppConfig() {
    }

    /** The string named key; a key with no string comes back as itself. */
    public static String getText(String key) {
        int id = resource(key, "string");
        return id == 0 ? key : TCApplication.getInstance().getString(id);
    }

    public static int getColor(String key) {
        int id = resource(key, "color");
        return id == 0 ? 0 : TCApplication.getInstance().getColor(id);
    }

    private static int resource(String name, String type) {
        Context context = TCApplication.getInstance();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
