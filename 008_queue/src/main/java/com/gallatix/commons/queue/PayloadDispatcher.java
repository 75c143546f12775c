package com.gallatix.commons.queue;

/**
 * Interface implemented by a consumer of the Queue's payloads.
 *
 * @param <T> The Payload type
 */
public interface PayloadDispatcher<T> {

    /**
     * Dispatch the payload.
     * @param payload the payload to dispatch
     * @throws DispatcherException An error occured attempting to send the payload.
     */
    public void dispatch(T payload) throws DispatcherException;

}
