/*
 * Checks SMS, notification and storage access for one activity. When access is missing, it shows a
 * dialog that cannot be cancelled. That dialog's positive button either requests runtime
 * permissions or opens a system settings screen, and its negative button dismisses it. The public
 * request*WithDialog methods choose which check to run by SDK level. Button clicks go through
 * PermissionChoiceListener, keyed by PermissionType, or through StaticDialogListener, keyed by an
 * int action, and these route back to the helper's private or static methods. Runtime request
 * results return to the activity's own permission callback under REQUEST_SMS_PERMISSIONS or
 * REQUEST_STORAGE_PERMISSIONS.
 */
package net.talrolor.hesabyarman.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    /**
     * Passed to ActivityCompat.requestPermissions. The activity receives the code back in its
     * result callback and uses it to tell which request finished.
     */
    public static final int REQUEST_SMS_PERMISSIONS = 1001;
    public static final int REQUEST_STORAGE_PERMISSIONS = 1002;
    public static final int REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION = 1003;


    /**
     * Used to look up system services, check and request permissions, start settings screens, and
     * serve as the context for every dialog.
     */
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    // بررسی فعال بودن دسترسی اعلان‌ها
    @SuppressLint("NewApi")
    private boolean areNotificationsEnabled() {
        // A missing NotificationManager counts as notifications disabled. The call needs API 24,
        // and its only caller first checks for API 26, which is why NewApi is suppressed.
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && notificationManager.areNotificationsEnabled();
    }

    // باز کردن تنظیمات اعلان‌های اپلیکیشن
    private void openNotificationSettings() {
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens this app's own
        // notification page. That action exists from API 26, which matches the caller's gate.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    // باز کردن تنظیمات کلی برنامه
    public void openAppSettings() {
        // Opens this app's details page, addressed through a package: URI. NEW_TASK lets the
        // settings screen start as its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * متد عمومی برای بررسی دسترسی پیامک و نمایش دیالوگ در صورت نیاز
     */
    public void requestSmsPermissionWithDialog() {
        // Runs only on API 23 through 28. Below 23 there are no runtime grants, and from 29 up
        // this method does nothing. Example: SDK 28 is checked, while SDK 29 returns with no
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // برای اندروید قدیمی

            boolean readSmsPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
            boolean receiveSmsPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;

            // The dialog appears when either permission is missing. Example: READ_SMS granted but
            // RECEIVE_SMS denied still shows it, and the follow-up request asks for both.
            if (!readSmsPermission || !receiveSmsPermission) {
                showSmsPermissionDialog();
            }
        }
    }

    /**
     * متد عمومی برای بررسی دسترسی اعلان‌ها و نمایش دیالوگ در صورت نیاز
     */
    public void requestNotificationPermissionWithDialog() {
        // Short-circuit evaluation means the NotificationManager check is never reached below API
        // 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !areNotificationsEnabled()) {
            showNotificationPermissionDialog();
        }
    }

    /**
     * متد عمومی برای بررسی دسترسی حافظه و نمایش دیالوگ در صورت نیاز
     */
    public void requestStoragePermissionWithDialog() {
        // From API 30 the all-files grant is tested instead of the READ/WRITE runtime permissions.
        // Below API 23 nothing is checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // اندروید 11 و بالاتر
            if (!Environment.isExternalStorageManager()) {
                showManageStoragePermissionDialog();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // اندروید 6 تا 10
            // The same rule as for SMS: missing either permission shows the dialog.
            boolean readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!readPermission || !writePermission) {
                showStoragePermissionDialog();
            }
        }
    }

    /**
     * Every dialog is built with setCancelable(false), so back or an outside tap cannot close it
     * and the user must press a button. The positive button goes through PermissionChoiceListener
     * with the matching type, and the negative through StaticDialogListener with the matching
     * dismiss code.
     */
    private void showNotificationPermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("\ud83d\udd14 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627")
                .setMessage("\u0628\u0631\u0627\u06cc \u0627\u0637\u0644\u0627\u0639\u200c\u0631\u0633\u0627\u0646\u06cc \u0627\u0632 \u062a\u0631\u0627\u06a9\u0646\u0634\u200c\u0647\u0627\u06cc \u062c\u062f\u06cc\u062f \u0648 \u0648\u0636\u0639\u06cc\u062a \u062d\u0633\u0627\u0628\u060c \u0644\u0637\u0641\u0627\u064b \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f.\n\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u0647\u0633\u062a\u06cc\u062f\u061f")
                .setCancelable(false)
                .setPositiveButton("\u0628\u0644\u0647\u060c \u0641\u0639\u0627\u0644 \u06a9\u0646", new PermissionChoiceListener(this, PermissionType.NOTIFICATION))
                .setNegativeButton("\u062e\u06cc\u0631\u060c \u0628\u0639\u062f\u0627\u064b", new StaticDialogListener(StaticDialogListener.DISMISS_NOTIFICATION))
                .show();
    }

    /**
     * The positive button opens the all-files settings screen rather than making a runtime
     * request, because that grant is given only from settings.
     */
    private void showManageStoragePermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("\ud83d\udce6 \u062f\u0633\u062a\u0631\u0633\u06cc \u06a9\u0627\u0645\u0644 \u0628\u0647 \u062d\u0627\u0641\u0638\u0647")
                .setMessage("\u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0627\u06cc\u0644\u200c\u0647\u0627\u06cc \u0634\u0645\u0627 \u062f\u0631 \u062f\u0633\u062a\u06af\u0627\u0647\u060c \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0645\u062c\u0648\u0632 \u0645\u062f\u06cc\u0631\u06cc\u062a \u0647\u0645\u0647 \u0641\u0627\u06cc\u0644\u200c\u0647\u0627 \u062f\u0627\u0631\u06cc\u0645.\n\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0627\u06cc\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f\u061f")
                .setCancelable(false)
                .setPositiveButton("\u0628\u0644\u0647\u060c \u0641\u0639\u0627\u0644 \u06a9\u0646", new PermissionChoiceListener(this, PermissionType.MANAGE_STORAGE))
                .setNegativeButton("\u062e\u06cc\u0631\u060c \u0628\u0639\u062f\u0627\u064b", new StaticDialogListener(StaticDialogListener.DISMISS_MANAGE_STORAGE))
                .show();
    }

    /**
     * The positive button requests READ_SMS and RECEIVE_SMS together through
     * requestSmsPermissions.
     */
    private void showSmsPermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("\ud83d\udcb3 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0645\u062f\u06cc\u0631\u06cc\u062a \u062a\u0631\u0627\u06a9\u0646\u0634\u200c\u0647\u0627\u06cc \u0628\u0627\u0646\u06a9\u06cc")
                .setMessage("\u0628\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646\u060c \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0631\u0627\u06a9\u0646\u0634\u200c\u0647\u0627\u06cc \u0628\u0627\u0646\u06a9\u06cc \u0634\u0645\u0627 \u0631\u0627 \u0628\u0647 \u0637\u0648\u0631 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u06a9\u0631\u062f\u0647 \u0648 \u062b\u0628\u062a \u0645\u06cc\u200c\u06a9\u0646\u062f.\n\n\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f")
                .setCancelable(false)
                .setPositiveButton("\u0628\u0644\u0647\u060c \u0641\u0639\u0627\u0644 \u06a9\u0646", new PermissionChoiceListener(this, PermissionType.SMS))
                .setNegativeButton("\u062e\u06cc\u0631\u060c \u0628\u0639\u062f\u0627\u064b", new StaticDialogListener(StaticDialogListener.DISMISS_SMS))
                .show();
    }

    /**
     * The positive button requests READ and WRITE external storage together through
     * requestStoragePermissions.
     */
    private void showStoragePermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("\ud83d\udce6 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc")
                .setMessage("\u0628\u0631\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u0627\u0644\u06cc \u0634\u0645\u0627 \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u062d\u0627\u0641\u0638\u0647 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u06cc\u0645.\n\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0627\u06cc\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f\u061f")
                .setCancelable(false)
                .setPositiveButton("\u0628\u0644\u0647\u060c \u0641\u0639\u0627\u0644 \u06a9\u0646", new PermissionChoiceListener(this, PermissionType.STORAGE))
                .setNegativeButton("\u062e\u06cc\u0631\u060c \u0628\u0639\u062f\u0627\u064b", new StaticDialogListener(StaticDialogListener.DISMISS_STORAGE))
                .show();
    }

    // Static listener classes
    private static class PermissionChoiceListener implements android.content.DialogInterface.OnClickListener {
        /**
         * The class is static, so it holds the helper explicitly instead of relying on an implicit
         * outer reference.
         */
        private final PermissionHelper helper;
        private final PermissionType permissionType;

        public PermissionChoiceListener(PermissionHelper helper, PermissionType type) {
            this.helper = helper;
            this.permissionType = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Maps each PermissionType constant to one helper action. All four constants have a
            // case.
            switch (permissionType) {
                case NOTIFICATION:
                    helper.openNotificationSettingsFromDialogClick(dialog, which);
                    break;
                case MANAGE_STORAGE:
                    helper.openManageStorageSettingsFromDialog(dialog, which);
                    break;
                case SMS:
                    helper.confirmSmsPermission(dialog, which);
                    break;
                case STORAGE:
                    helper.confirmStoragePermission(dialog, which);
                    break;
            }
        }
    }

    // Dialog action methods
    private void openNotificationSettingsFromDialogClick(DialogInterface dialog, int which) {
        // Reached from the positive button of the notification dialog.
        openNotificationSettings();
    }

    private void openManageStorageSettingsFromDialog(DialogInterface dialog, int which) {
        // Reached from the positive button of the all-files dialog.
        openManageStorageSettings();
    }

    private void confirmSmsPermission(DialogInterface dialog, int which) {
        // The system prompt's outcome comes back to the activity under REQUEST_SMS_PERMISSIONS.
        requestSmsPermissions();
    }

    private void confirmStoragePermission(DialogInterface dialog, int which) {
        requestStoragePermissions();
    }

    // Dialog dismiss listener (static)
    private static class StaticDialogListener implements android.content.DialogInterface.OnClickListener {
        /**
         * Action codes for the negative buttons. A value that matches none of these makes onClick
         * do nothing.
         */
        public static final int DISMISS_NOTIFICATION = 1;
        public static final int DISMISS_MANAGE_STORAGE = 2;
        public static final int DISMISS_SMS = 3;
        public static final int DISMISS_STORAGE = 5;

        private final int action;

        public StaticDialogListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each case calls one of the static close methods below, and each of those dismisses
            // the dialog.
            switch (action) {
                case DISMISS_NOTIFICATION:
                    closeNotificationDialog(dialog, which);
                    break;
                case DISMISS_MANAGE_STORAGE:
                    closeManageStorageDialog(dialog, which);
                    break;
                case DISMISS_SMS:
                    closeSmsDialog(dialog, which);
                    break;
                case DISMISS_STORAGE:
                    closeStorageDialog(dialog, which);
                    break;
            }
        }
    }

    // Static dialog methods
    public static void closeNotificationDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void closeManageStorageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void closeSmsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void closeStorageDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openManageStorageSettings() {
        // First tries the per-app all-files screen, addressed through a package: URI. If starting
        // it throws, for example because no activity handles it, the general all-files-access list
        // opens instead.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivity(intent);
        }
    }

    /**
     * درخواست دسترسی SMS - فقط READ_SMS و RECEIVE_SMS
     */
    private void requestSmsPermissions() {
        // Both permissions are requested in one call, so a single system prompt covers them. Code
        // 1001 comes back to the activity.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        }, REQUEST_SMS_PERMISSIONS);
    }

    /**
     * درخواست دسترسی ذخیره‌سازی
     */
    private void requestStoragePermissions() {
        // Same pattern as the SMS request, returning code 1002.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, REQUEST_STORAGE_PERMISSIONS);
    }

    // Enum for permission types
    private enum PermissionType {
        /**
         * Selects which action PermissionChoiceListener runs for a dialog's positive button.
         */
        NOTIFICATION,
        MANAGE_STORAGE,
        SMS,
        STORAGE
    }
}
