/*
 * Base for overlay views that fade in and out on an NvEventQueueActivity; subclasses build mView
 * in onCreateView and may read data, which showView(Object...) sets first. A null mView means
 * nothing is shown. An R.id.pizdec tag on mView marks a fade-out in progress: hideView sets it and
 * starts a fade to alpha 0 whose end action is a GuiAction with code 0. Every show method that
 * finds the tag stops that fade, tears the view down while keeping data, and builds a fresh
 * untagged view. onDestroyView detaches mView and clears both mView and data.
 */
package com.fentatix.game.custom.main;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewPropertyAnimator;

import com.fentatix.game.R;
import com.nvidia.devtech.NvEventQueueActivity;


public abstract class GUIManager {
    /**
     * Fade length in milliseconds for both transactions; setDurationMillis affects only fades
     * started afterwards.
     */
    public long mDurationMillis = 150;
    /**
     * Arguments of the latest showView(Object...) or showViewWithoutDelay call; cleared by
     * onDestroyView except during a mid-hide rebuild.
     */
    public Object[] data;
    public NvEventQueueActivity mContext;
    public ViewGroup mView;

    public GUIManager(NvEventQueueActivity context) {
        this.mContext = context;
    }

    /**
     * Method calls onDestroyView if view attached else do nothing.
     */
    private void destroyIfAttached() {
        if (mView == null || mView.getParent() == null) {
            return;
        }
        onDestroyView();
    }

    /**
     * Posts the next hide step to the GUI layout if view attached else do nothing.
     */
    private void postToLayoutIfAttached() {
        if (mView == null || mView.getParent() == null) {
            return;
        }
        mContext.getGUILayout().post(new GuiAction(GUIManager.this, 1));
    }

    /**
     * Runs the next hide step on the UI thread if view attached else do nothing.
     */
    private void runOnUiThreadIfAttached() {
        if (mView == null || mView.getParent() == null) {
            return;
        }
        mContext.runOnUiThread(new GuiAction(GUIManager.this, 2));
    }

    /**
     * Tears down a view caught mid-hide: its fade is stopped, so that the fade's end action does
     * not remove the rebuilt view, and the data is kept for the rebuild.
     */
    private void destroyMidHide() {
        Object[] kept = data;
        mView.animate().cancel();
        onDestroyView();
        data = kept;
    }

    public void hideView() {
        // Returns early when nothing is shown or a fade-out is already running, so repeated calls
        // start only one fade.
        if (!isShow() || mView.getTag(R.id.pizdec) != null) return;
        mView.setTag(R.id.pizdec, "pizdec");
        transactionHide().withEndAction(new GuiAction(GUIManager.this, 0)).start();
    }

    public boolean isShow() {
        return mView != null;
    }

    public void onCreateView() {
        // A subclass must assign mView here, because showView() and showViewWithoutDelay use mView
        // right after this returns.
        if (!isShow()) {

            System.out.println("Define your own onCreateView");
        }
    }

    public void onDestroyView() {
        if (isShow() && mView.getParent() != null) {
            ((ViewManager) mView.getParent()).removeView(mView);
        }
        // Both fields are cleared even when mView had no parent, so isShow turns false either way.
        mView = null;
        data = null;
    }

    public void setDurationMillis(long duration) {
        this.mDurationMillis = duration;
    }

    public void showView() {
        // When the view is already shown and not hiding, nothing happens; stored data is kept,
        // since this overload does not set it.
        if (!isShow()) {
            onCreateView();
            transactionShow().start();
        } else {
            if (mView.getTag(R.id.pizdec) != null) {
                mView.clearAnimation();
                destroyMidHide();
                onCreateView();
                transactionShow().start();
            }
        }
    }

    public void showViewWithoutDelay(Object... data) {
        this.data = data;
        if (!isShow()) {
            onCreateView();
        } else {
            if (mView.getTag(R.id.pizdec) != null) {
                destroyMidHide();
                onCreateView();
            }
        }
        // Skips the fade: any running animation is cleared and the view is made fully opaque and
        // visible at once.
        mView.clearAnimation();
        mView.setAlpha(1.0f);
        mView.setVisibility(View.VISIBLE);
    }

    public ViewPropertyAnimator transactionHide() {
        // Forces full opacity before fading to 0 so the fade always covers the whole range; the
        // animator is returned unstarted for the caller to extend and start.
        mView.clearAnimation();
        mView.setAlpha(1.0f);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(0.0f).setDuration(mDurationMillis);
    }

    public ViewPropertyAnimator transactionShow() {
        mView.clearAnimation();
        // Starts from alpha 0 so the fade-in always covers the whole range, even when the view was
        // partly faded.
        mView.setAlpha(0.0f);
        mView.setVisibility(View.VISIBLE);
        return mView.animate().alpha(1.0f).setDuration(mDurationMillis);
    }

    public void showView(Object... data) {
        this.data = data;
        if (!isShow()) {

            onCreateView();
            // A subclass that refuses its data (RadialMenu's unknown mode) leaves mView unset.
            if (isShow()) transactionShow().start();
        } else {

            if (mView.getTag(R.id.pizdec) != null) {
                mView.clearAnimation();
                destroyMidHide();
                onCreateView();
                transactionShow().start();
            }
        }
    }

    /**
     * These static wrappers give outside callers access to the private steps, which run only while
     * the view is attached.
     */
    public static void callRunOnUiThreadIfAttached(GUIManager manager) {
        manager.runOnUiThreadIfAttached();
    }

    public static void callDestroyIfAttached(GUIManager manager) {
        manager.destroyIfAttached();
    }

    public static void callPostToLayoutIfAttached(GUIManager manager) {
        manager.postToLayoutIfAttached();
    }

}
