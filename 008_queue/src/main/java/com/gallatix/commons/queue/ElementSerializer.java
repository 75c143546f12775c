/*
 * Converts queue elements to byte arrays and back; reading may throw IOException or
 * ClassNotFoundException.
 */
package com.gallatix.commons.queue;

import java.io.IOException;

public interface ElementSerializer<E> {

    public byte[] serializeItem(final E objectToSerialise) throws IOException;

    public E deserializeItem(final byte[] serializedObject) throws IOException, ClassNotFoundException;

}
