package appearance;

import settings.AppConfig;

/** Labels and colours, handed on to {@link AppConfig}. */
public final class AppearanceHelper {

    private AppearanceHelper() {
    }

    public static String getLabel(String key) {
        return AppConfig.getText(key);
    }

    public static int getColor(String key) {
        return AppConfig.getColor(key);
    }
}
