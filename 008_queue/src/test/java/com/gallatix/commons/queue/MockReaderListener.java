package com.gallatix.commons.queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener checks the reader errors and the dispatches of the reader
 * 
 * 
 */
public class MockReaderListener implements PersistingQueueReaderListener<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MockReaderListener.class);

    private boolean dispatcherError;
    private int count;


    /**
     * Registers itself on the reader here. It must be built before the reader starts if it is to
     * see every event.
     */
    public MockReaderListener(PersistingQueueReader<String> reader) {
        reader.addListener(this);
    }

    @Override
    public void onDispatcherError(Exception e) {
        LOGGER.info("Reader got unrecoverable error", e);
        dispatcherError = true;
    }

    @Override
    public void onProcess(boolean lostConnection, Exception excep) {
        // A null exception means success. Any exception, whatever lostConnection says, sets the
        // error flag and is not counted.
        if (excep == null) {
            count++;
        } else {
            dispatcherError = true;
        }
    }

    /**
     * Was a error while the dispatcher process the item
     * 
     * @return the dispatcherError
     */
    public boolean isDispatcherError() {
        return dispatcherError;
    }

    /**
     * How many items were successfule processed
     * 
     * @return the count
     */
    public int getCount() {
        return count;
    }

}
