package com.gallatix.commons.queue14;

import java.io.Serializable;

/**
 * Contract for delivering one payload, reporting failure through DispatcherException.
 */
public interface PayloadDispatcher
{
    void dispatch( Serializable payload ) throws DispatcherException;
}
