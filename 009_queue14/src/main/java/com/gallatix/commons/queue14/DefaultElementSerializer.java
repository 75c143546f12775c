/*
 * Turns elements into bytes and back with standard Java object serialization. Each call builds its
 * own in-memory streams, so calls share no state.
 */
package com.gallatix.commons.queue14;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DefaultElementSerializer implements ElementSerializer
{
    public DefaultElementSerializer()
    {
        //do nothing
    }

    /**
     * data must hold an object written by serializeItem; only the first object in it is read, and
     * any bytes after it are ignored.
     */
    public Serializable deserializeItem( byte[] data ) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream byteArrayInStream = new ByteArrayInputStream( data );
        ObjectInputStream objectInStream = new ObjectInputStream( byteArrayInStream );
        Serializable message = (Serializable) objectInStream.readObject();
        objectInStream.close();
        return message;
    }

    public byte[] serializeItem( Serializable element ) throws IOException
    {
        ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutStream = new ObjectOutputStream( byteArrayOutStream );
        objectOutStream.writeObject( element );
        // Flushing before toByteArray pushes the object stream's buffered bytes into the array;
        // without it the returned bytes could be cut short.
        objectOutStream.flush();
        byte[] serializedEvent = byteArrayOutStream.toByteArray();
        objectOutStream.close();
        return serializedEvent;
    }
}
