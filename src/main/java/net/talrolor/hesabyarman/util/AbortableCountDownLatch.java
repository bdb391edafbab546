package net.talrolor.hesabyarman.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An abortable version of {@link java.util.concurrent.CountDownLatch}.
 * if the aborted flag is set in any thread, the other waiting threads will throw an {@link InterruptedException}
 */
public class AbortableCountDownLatch extends CountDownLatch {

    protected boolean aborted = false;

    public AbortableCountDownLatch(int count){
        super(count);
    }

    public void abort(){
        // A latch already at zero is never marked aborted, so waits that finished normally are not
        // turned into aborts.
        if(getCount()==0) return;
        // Set before counting down: actions before countDown happen-before a released await
        // returns, so waiters see the flag.
        this.aborted = true;
        while(getCount()>0){
            countDown();
        }
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        boolean awaited = super.await(timeout, unit);
        // Checked even after a timeout, so a timed wait also throws once the latch has been
        // aborted.
        if(aborted) throw new AbortedException();
        return awaited;
    }

    @Override
    public void await() throws InterruptedException {
        super.await();
        if(aborted) throw new AbortedException();
    }

    /**
     * The exception that is thrown by the {@code await()} method of a {@code AbortableCountDownLatch} if it is aborted
     * while waiting.
     */
    public static class AbortedException extends InterruptedException{
        public AbortedException() {
        }
        public AbortedException(String detailMessage) {
            super(detailMessage);
        }
    }
}
