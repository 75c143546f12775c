package com.gallatix.commons.queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dispatcher used by the {@link PersistingQueueReaderTest} class.
 * 
 * 
 */
public class MockPayloadDispatcher implements PayloadDispatcher<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MockPayloadDispatcher.class);

    private int counter;
    private boolean fail;
    private boolean failNonRecoverable;
    private long retryDelay;

    @Override
    public void dispatch(String item) throws DispatcherException {
        // The fail flag is checked before counting, so a failed dispatch never increments the
        // counter.
        if (fail) {
            LOGGER.info("Throw DispatcherException");
            // The third argument is the recoverable flag, the inverse of failNonRecoverable. The
            // retry delay is passed in milliseconds.
            throw new DispatcherException("Message", null, !failNonRecoverable, retryDelay);
        }
        // Counts successful dispatches only. The tests use this to show that a failed item was not
        // dispatched.
        counter++;
    }

    /**
     * Indicates whether the dispatcher will fail when invoked
     * 
     * @return <code>true</code> when the dispatcher will fail
     */
    public boolean isFail() {
        return fail;
    }

    /**
     * Modifies the fail state of the dispatcher. Set to <code>true</code>
     * causes the dispatcher to fail.
     * 
     * @param fail indicates whether to fail
     */
    public void setFail(boolean fail) {
        this.fail = fail;
    }

    /**
     * Indicates whether the dispatcher will fail non-recoverable when invoked.
     * 
     * @return <code>true</code> when the dispatcher will fail non-recoverable
     */
    public boolean isFailNonRecoverable() {
        return failNonRecoverable;
    }

    /**
     * Modifies the failNonRecoverable state of the dispatcher. Set to
     * <code>true</code> causes the dispatcher to fail non-recoverable.
     * 
     * @param failNonRecoverable indicates whether to fail non-recoverable
     */
    public void setFailNonRecoverable(boolean failNonRecoverable) {
        this.failNonRecoverable = failNonRecoverable;
    }

    /**
     * Returns the retry delay time in milli seconds for the dispatcher when
     * failing recoverable.
     * 
     * @return retry delay time in milli seconds
     */
    public long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Modifies the retry delay for the dispatcher when failing recoverable.
     * 
     * @param retryDelay retry delay in milli seconds
     */
    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    /**
     * Returns the counter of the mock dispatcher
     * 
     * @return the counter
     */
    public int getCounter() {
        return counter;
    }

}
