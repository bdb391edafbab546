/*
 * Carries an IabResult inside a checked exception. Every constructor ends in the result-and-cause
 * one, which takes the exception message from the result.
 */
package net.talrolor.hesabyarman.cafebazaarbilling.util;

import net.talrolor.hesabyarman.util.IabResult;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabResult getResult() { return mResult; }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, because its message is read in the super call before mResult is stored.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
}
