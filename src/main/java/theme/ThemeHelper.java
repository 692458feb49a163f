package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the app's night mode (AppCompatDelegate's MODE_NIGHT_* values).
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
