/*
 * Declares two no-argument methods, getValues and save, for settings fragments to implement.
 */
package com.fentatix.game.custom.main.settings;

public interface ISaveableFragment {

    void getValues();
    void save();
}
