package localization;

import settings.AppConfig;

/** Labels, handed on to {@link AppConfig}. */
public final class Translations {

    private Translations() {
    }

    public static String translate(String key) {
        return AppConfig.getText(key);
    }
}
