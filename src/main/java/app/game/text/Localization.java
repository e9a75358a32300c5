package app.game.text;

import app.path.TextResources;

/**
 * The texts of the current language (TextResources.language) under the names the 240 classes
 * call them by: each one is TextResources'.
 */
public final class Localization {
    private static Localization instance;

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public String getString(String key) {
        return TextResources.getInstance().getText(key);
    }

    public String get(String key) {
        return TextResources.getInstance().getText(key);
    }

    /** Reads the texts again, in the language now set. */
    public void reload() {
        TextResources.instance = null;
    }

    public void load() {
        reload();
    }
}
