/*
 * Empty serializable class; instances carry only object identity and a fixed serial version.
 */
package com.gallatix.commons;

import java.io.Serializable;

public class Mutex implements Serializable
{

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3214336695010528635L;

}
