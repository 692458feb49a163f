package com.fentatix.game.custom.main;

/**
 * Runs one step of GUIManager's hide chain: 0 posts the next step to the GUI layout, 1 runs the
 * next one on the UI thread, 2 removes the view.
 */
public final class GuiAction implements Runnable {
    private final GUIManager manager;
    private final int step;

    public GuiAction(GUIManager manager, int step) {
        this.manager = manager;
        this.step = step;
    }

    @Override
    public void run() {
        switch (step) {
            case 0:
                GUIManager.callPostToLayoutIfAttached(manager);
                break;
            case 1:
                GUIManager.callRunOnUiThreadIfAttached(manager);
                break;
            default:
                GUIManager.callDestroyIfAttached(manager);
                break;
        }
    }
}
