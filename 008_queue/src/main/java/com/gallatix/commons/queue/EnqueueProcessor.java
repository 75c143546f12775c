package com.gallatix.commons.queue;

/**
 * Interface needed to be implemented to allow for preprocessing of queue elements.
 *
 * @param <E> The element type
 */
public interface EnqueueProcessor<E> {
    /**
     * The result is what BoundedNotifyingQueue stores. Returning null makes it discard the
     * element.
     */
    public E preProcess(E element);
}
