package settings;

/** The app's colours, handed on to {@link AppConfig}. */
public final class AppSettings {

    private AppSettings() {
    }

    public static int get(String key) {
        return AppConfig.getColor(key);
    }
}
