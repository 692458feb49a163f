package dialogs;

/**
 * A ConfirmDialog button's action; it is handed the dialog and itself.
 */
public interface DialogClickListener {
    void onClick(ConfirmDialog dialog, DialogClickListener action);
}
