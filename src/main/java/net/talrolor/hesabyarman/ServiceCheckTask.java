/*
 * Runnable for service_notifaction's periodic check: mode 0 runs the blocking network check body
 * on the thread it is started in, and any other mode begins a check, which starts a new thread
 * running mode 0.
 */
package net.talrolor.hesabyarman;

public final class ServiceCheckTask implements Runnable {
    public final service_notifaction service;
    public final int mode;

    public ServiceCheckTask(service_notifaction service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                service_notifaction.invokeCheckBody(service);
                break;
            default:
                service_notifaction.startNotificationCheck(service);
                break;
        }
    }
}
