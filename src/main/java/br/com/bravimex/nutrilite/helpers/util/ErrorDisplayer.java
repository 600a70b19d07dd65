/*
 * Keeps no state, so a single instance can show errors for any number of screens; each call builds
 * and shows a new dialog.
 */
package br.com.bravimex.nutrilite.helpers.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows an error message to the user in a dialog titled "Erro" with an OK button that only closes
 * it.
 */
public class ErrorDisplayer {

    /**
     * Must run on the UI thread, with an Activity as context.
     */
    public void displayError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("Erro")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
