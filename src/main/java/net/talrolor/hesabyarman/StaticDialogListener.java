/*
 * Dialog click handler that needs no owner object: choices 0 and 1 just dismiss the dialog, 2 to 4
 * close the manage-storage, notification and SMS permission dialogs through PermissionHelper, and
 * any other value closes the storage dialog.
 */
package net.talrolor.hesabyarman;

import android.content.DialogInterface;

import net.talrolor.hesabyarman.util.PermissionHelper;

public final class StaticDialogListener implements DialogInterface.OnClickListener {
    public final int choice;

    public StaticDialogListener(int choice) {
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (choice) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                PermissionHelper.closeManageStorageDialog(dialogInterface, i);
                break;
            case 3:
                PermissionHelper.closeNotificationDialog(dialogInterface, i);
                break;
            case 4:
                PermissionHelper.closeSmsDialog(dialogInterface, i);
                break;
            // Negative values and values of 5 or more all land here.
            default:
                PermissionHelper.closeStorageDialog(dialogInterface, i);
                break;
        }
    }
}
