/*
 * Routes a dialog button on the Transaction screen to one of three handlers by choice: 0 retries
 * loading, 1 opens Wi-Fi settings, and every other value takes the exit path. The dialog and
 * button index pass through untouched.
 */
package net.talrolor.hesabyarman;

import android.content.DialogInterface;

public final class TransactionDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final Transaction transaction;

    public TransactionDialogListener(Transaction transaction, int choice) {
        this.choice = choice;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (choice) {
            case 0:
                transaction.retryLoad(dialogInterface, i);
                break;
            case 1:
                transaction.onWifiSettingsChosen(dialogInterface, i);
                break;
            default:
                transaction.onExitChosen(dialogInterface, i);
                break;
        }
    }
}
