package net.talrolor.hesabyarman.util.communication;

/**
 * Outcome of IAB.isBillingSupported: the store's response code, or no answer at all.
 */
public interface BillingSupportCommunication {
    void onBillingSupportResult(int response);

    void couldNotConnect();
}
