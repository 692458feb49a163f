package app;

/**
 * The second launcher's state for the process: what the splash loaded from the API, the chosen
 * download mode, the player's name, and the load's progress flags.
 */
public class AppState {
    /** The game client's package, the one the launcher installs and replaces. */
    public static String packageName = "com.example.game";

    public static boolean storageGranted = false;
    public static boolean updateAvailable = false;

    // From the config
    public static Integer versionClient = 0;
    public static Integer versionLauncher = 0;
    public static String[] cacheUrls;
    public static String clientUrl;
    public static String launcherUrl;
    public static String extrasUrl;
    public static String urlDonate;
    public static String urlForum;
    public static String urlWebsite;
    public static String firstLinkUrl;
    public static String secondLinkUrl;
    /** The full cache (mode 2) comes from URL_CACHE_FULL; nothing in the config gives the mod pack (mode 5). */
    public static String cacheFullUrl;
    public static String modpackUrl;

    // From the server list and its monitoring
    public static Integer[] serverIds;
    public static String[] serverHosts;
    public static Integer[] serverPorts;
    public static boolean[] serverEnabled;
    /** One entry per server, at its index in serverIds. */
    public static String[] serverName;
    public static Integer[] numPlayers;
    public static Integer[] maxPlayers;
    public static Integer[] ping;

    /** 1: cache parts, 2: full cache, 3: launcher, 4: client update, 5: mod pack. */
    public static int downloadMode = 1;
    public static String nameFirst;
    public static String nameLast;
    /** Set while the load screen's downloads run; the work stops once the screen has finished. */
    public static volatile boolean loadInProgress = false;
    public static volatile boolean loadFinished = false;
}
