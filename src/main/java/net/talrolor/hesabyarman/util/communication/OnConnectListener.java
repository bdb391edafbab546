package net.talrolor.hesabyarman.util.communication;

/**
 * Outcome of IAB.connect once the store app has been reached, or has failed to answer.
 */
public interface OnConnectListener {
    void connected();

    void couldNotConnect();
}
