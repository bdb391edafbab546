/*
 * Runs one deferred action picked by mode, casting target to the type that mode expects, so a
 * target of the wrong type fails with ClassCastException only when run. Mode 3 passes target as a
 * JavaScript string to MainActivity's static evaluator, and any value above 4 falls to
 * Transaction's file-error notice.
 */
package net.talrolor.hesabyarman;

public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public DispatchRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((MainActivityInventoryListener) target).activity.showFancyToast("خطا در فرآیند خرید", R.drawable.ic_error);
                break;
            case 1:
                ((MyService.TokenCheck) target).runScheduledCheck();
                break;
            case 2:
                ((Login) target).retryBiometricAuthentication();
                break;
            case 3:
                MainActivity.evaluateJavascript((String) target);
                break;
            case 4:
                ((Pay) target).runExitSequence();
                break;
            default:
                ((Transaction.WebAppInterface) target).notifyFileError();
                break;
        }
    }
}
