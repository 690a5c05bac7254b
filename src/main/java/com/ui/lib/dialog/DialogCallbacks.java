/*
 * Holds the Listener interface for dialogs that answer with confirm or cancel.
 */
package com.ui.lib.dialog;

/**
 * Answers of a two-button dialog.
 */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }
}
