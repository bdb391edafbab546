package net.talrolor.hesabyarman;

/**
 * One message for NotificationHelper: its title and text.
 */
public class model_notifaction {
    private final String title;
    private final String msg;

    public model_notifaction(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
