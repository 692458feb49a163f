/*
 * Holds the game node of the remote configuration: download URLs, versions, space figures, cache
 * file count and the update switch. parseGameNode fills it field by field through the no-argument
 * constructor.
 */
package com.fentatix.game.launcher.schemas;

public class Game {
    public String cache_url, samp_url, settings_file_url, launcher_url;
    /**
     * Boxed Integers start null until assigned; parseGameNode assigns all six from getInt.
     */
    public Integer space_available, space_total, version_launcher, version_game, version_samp, files_count;
    public boolean enable_update;

    public Game() {}

    public Game(String cache_url, String samp_url, String settings_file_url, String launcher_url, Integer space_available, Integer version_launcher, Integer version_samp, Integer version_game, Integer files_count, boolean enable_update) {
        this.cache_url = cache_url;
        this.samp_url = samp_url;
        this.settings_file_url = settings_file_url;
        this.launcher_url = launcher_url;
        this.space_available = space_available;
        this.version_launcher = version_launcher;
        this.version_game = version_game;
        this.version_samp = version_samp;
        this.files_count = files_count;
        this.enable_update = enable_update;
    }
}
