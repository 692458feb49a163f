/*
 * Wraps an AlertDialog whose positive button runs a DialogClickListener. The Builder collects the
 * title, message, cancelable flag and button text. show() attaches the click handler, creates the
 * dialog, displays it and returns the wrapper, which the caller keeps in order to dismiss it
 * later.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a positive button, built by its Builder.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * The platform's OK string is used when setPositiveButton is never called.
         */
        private int positiveText = android.R.string.ok;
        private DialogClickListener onPositive;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int text) {
            positiveText = text;
            return this;
        }

        public Builder setOnPositive(DialogClickListener listener) {
            onPositive = listener;
            return this;
        }

        public ConfirmDialog show() {
            // A one-element array lets the click lambda reach the wrapper that is created after
            // it; the slot is filled before the dialog is shown, so a click always finds it.
            ConfirmDialog[] shown = new ConfirmDialog[1];
            builder.setPositiveButton(positiveText, (d, which) -> {
                // With no listener set, the tap only closes the dialog, as AlertDialog buttons do.
                if (onPositive != null) onPositive.onClick(shown[0], onPositive);
            });
            shown[0] = new ConfirmDialog(builder.create());
            shown[0].dialog.show();
            return shown[0];
        }
    }
}
