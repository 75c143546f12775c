package com.gallatix.commons.queue14;

import java.io.IOException;
import java.io.Serializable;

/**
 * deserializeItem must reverse serializeItem. PersistentQueueDerby keeps these bytes in its table
 * across restarts, so later runs must still be able to read them.
 */
public interface ElementSerializer
{
    /**
     * Given the serialized form of an item, reconstruct the object this was serialized from.
     *
     * @param data the serialized data of the item.
     * @return the reconstructed object
     * @throws IOException if an I/O error occurred reading data.
     * @throws ClassNotFoundException if comprising classes from the data cannot be found.
     * @see #serializeItem(java.io.Serializable) to serialize an object.
     */
    Serializable deserializeItem( byte[] data ) throws IOException, ClassNotFoundException;

    /**
     * Convert the object to a serialized transient form.
     *
     * @param serializable the object to serialize.
     * @return the serialized form of the object
     * @throws IOException if an I/O error occurred writing data.
     */
    byte[] serializeItem( Serializable serializable ) throws IOException;
}
