package com.gallatix.commons.queue.persistence;

import com.gallatix.commons.queue.ElementSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Handles the serialization of objects to persist and the deserialization of byte arrays of an
 * object once read from the persistence layer.
 *
 * @param <E> The type of element to be serialized/deserialized
 */
public class DefaultElementSerializer<E> implements ElementSerializer<E> {

    /**
     * {@inheritDoc}
     */
    @Override
    public E deserializeItem(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream(data);
        // data must be a Java serialization stream such as serializeItem produces. A null array
        // fails here.
        ObjectInputStream objectInStream = new ObjectInputStream(byteArrayInStream);
        // The cast is unchecked, so a wrong element type fails at the caller's use, not here.
        @SuppressWarnings("unchecked")
        E message = (E) objectInStream.readObject();
        objectInStream.close();
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] serializeItem(E element) throws IOException {
        ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutStream = new ObjectOutputStream(byteArrayOutStream);
        objectOutStream.writeObject(element);
        // Flush before toByteArray(): ObjectOutputStream buffers internally, and the bytes are
        // taken before close() would flush.
        objectOutStream.flush();

        byte[] serializedEvent = byteArrayOutStream.toByteArray();
        objectOutStream.close();
        return serializedEvent;
    }
}
