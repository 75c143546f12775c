package com.gallatix.commons.queue;

import java.util.List;

/**
 * Implementation should listen to a BoundedNotifyingQueue for events.
 */
public interface BoundedNotifyingQueueListener<E> {

    /**
     *
     * @param events List of queue items, and their associated contexts.
     */
    public void onEmpty(List<E> events);

}
