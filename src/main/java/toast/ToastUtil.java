/*
 * Creates toasts without showing them, so callers must call show() themselves. error, info and
 * success differ only in the background colour they pass to colored.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The second launcher's toasts: plain, error, info and success, each a Toast to show.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static Toast show(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast error(Context context, CharSequence text, int duration) {
        return colored(context, text, duration, Color.rgb(198, 40, 40));
    }

    public static Toast info(Context context, CharSequence text, int duration) {
        return colored(context, text, duration, Color.rgb(21, 101, 192));
    }

    public static Toast success(Context context, CharSequence text, int duration) {
        return colored(context, text, duration, Color.rgb(46, 125, 50));
    }

    /**
     * Builds a TextView with white text on the given colour and sets it as the toast's view in
     * place of the default one. The padding and the offset of 96 above the bottom edge are in raw
     * pixels, not dp.
     */
    private static Toast colored(Context context, CharSequence text, int duration, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(32, 16, 32, 16);
        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 96);
        return toast;
    }
}
