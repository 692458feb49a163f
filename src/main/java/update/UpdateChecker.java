package update;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.AppState;

/**
 * Compares the client version the splash loaded with the game client installed on the device.
 */
public class UpdateChecker {
    /** True when the client is missing or older than AppState.versionClient. */
    public boolean check() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            PackageInfo installed = application.getPackageManager().getPackageInfo(AppState.packageName, 0);
            return installed.getLongVersionCode() < AppState.versionClient;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
