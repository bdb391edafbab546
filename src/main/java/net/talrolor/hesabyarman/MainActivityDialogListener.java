/*
 * Routes a dialog button press to one of four MainActivity handlers chosen by choice: 0
 * SMS-default confirmation, 1 connection retry, 2 Wi-Fi settings, and any other value the
 * error-dialog exit. The dialog and button index pass through unchanged.
 */
package net.talrolor.hesabyarman;

import android.content.DialogInterface;

public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final MainActivity activity;

    public MainActivityDialogListener(MainActivity activity, int choice) {
        this.choice = choice;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (choice) {
            case 0:
                activity.onSmsDefaultConfirmed(dialogInterface, i);
                break;
            case 1:
                activity.retryConnection(dialogInterface, i);
                break;
            case 2:
                activity.openWifiSettings(dialogInterface, i);
                break;
            default:
                activity.exitFromErrorDialog(dialogInterface, i);
                break;
        }
    }
}
