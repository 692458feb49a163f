package storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage, in megabytes.
 */
public class StorageChecker {
    public float getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }
}
