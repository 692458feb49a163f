/*
 * Holds the launcher's shared state as public static fields: remote URLs, version numbers, story
 * and server lists, download and unzip bookkeeping, and the current activity. Any class can read
 * or overwrite a field, and readers see whatever was stored last. Events reads the versions, the
 * cache part count, the start flag and the activity. It also writes the install path and file
 * name.
 */
package com.fentatix.game.launcher;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.launcher.schemas.CacheFile;

import java.util.ArrayList;
import java.util.List;

public class Config {

    public static Bitmap[] storyBitmap;
    public static String[] storyTitle;
    public static String[] storyDescription;
    public static String[] storyLink;
    public static String[] storyButton;

    public static String launcherURL;
    public static String gameSampURL;
    public static String gameCacheURL;

    /**
     * Events pads this to three digits with DecimalFormat("000") and compares it to a downloaded
     * file's extension. For example, 12 becomes 012, which matches only game.7z.012, the last
     * part.
     */
    public static Integer gameCacheURLFilesCount = 0;
    public static Integer launcherVersion = 0;
    /**
     * Saved to the gameVersion preference when the last game archive part arrives.
     */
    public static Integer gameVersion = 0;
    public static Integer sampVersion = 0;

    public static String urlVK;
    public static String urlTelegram;
    public static String urlDiscord;
    public static String urlForum;
    public static String urlTech;
    public static String urlOnline;
    public static String urlDonate;

    public static Integer spaceAvailable = 0;
    /** Second figure of the not-enough-memory note, from the remote config's space_total. */
    public static int spaceTotal;

    public static String[] unzipFileNames;
    public static String[] unzipFilePaths;
    public static String[] unzipFileURLs;

    public static ArrayList<Integer> unzipFileIDs = new ArrayList<>();
    public static Integer unzipFileIDsSize = 0;

    public static long[] unzipFileSize;
    public static List<CacheFile> cacheFiles = new ArrayList<>();

    public static String[] serverNames;
    /**
     * Starts with three zero entries.
     */
    public static Integer[] serverOnline = {0, 0, 0};
    public static Integer storyCount = -1;
    public static Integer currentStoryPos = 0;
    public static Boolean canILoadNews = true;

    public enum eLoadType {
        NONE,
        CLIENT,
        GAME,
        SAMP,
        CACHE_UPDATE,
        CACHE_UPDATE_FROM_MAIN,
        SETTINGS_FILE
    }

    public static eLoadType loadType = eLoadType.NONE;
    public static String graphicsRenderer = "";
    public static Integer downloadPosition = 0;
    /**
     * Events.onUnzipCacheLoaded moves to MainActivity only while this is true and the game and
     * server configs have loaded.
     */
    public static Boolean isStart = false;
    public static Boolean isNewGraphics = false;
    public static Integer unzipFilesCount;
    public static Boolean[] shipping;
    public static Boolean[] doubleExp;
    public static Boolean[] update;
    public static Boolean isCheckMemoryOnUpdate = false;
    public static String settingsFileURL;

    /**
     * Filled together with fileNameInstall by Events when an apk download completes.
     */
    public static String pathInstall;
    public static String fileNameInstall;

    public static boolean enableUpdate;
    public static boolean updateGame = false;

    /**
     * Events uses this for preferences, files, toasts and activity changes, so it must be set
     * before any Events callback runs.
     */
    public static AppCompatActivity currentContext;

    public static int donateSelectImage = 1;
}
