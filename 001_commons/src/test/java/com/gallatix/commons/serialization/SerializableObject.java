/*
 * A Serializable test fixture whose writeObject and readObject hooks can be told to throw
 * IOException, so tests can force serialization or deserialization to fail. Plain fields go
 * through default serialization. The transient nso field is skipped on write and rebuilt with
 * fixed text on read. equals and hashCode cover the int, the string and both flags but not nso, so
 * a round-tripped copy compares equal.
 */
package com.gallatix.commons.serialization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableObject implements Serializable {

	private static final long serialVersionUID = 7285369101234288896L;
	private int integer;
	private boolean failRead;
	private boolean failWrite;
	private String string;
	/**
	 * Default serialization leaves this field out, so after reading it would stay null without the
	 * rebuild in readObject.
	 */
	private transient NonSerializableObject nso;
	
	
	/**
	 * @return the integer
	 */
	public int getInteger() {
		return integer;
	}
	
	/**
	 * @param integer the integer to set
	 */
	public void setInteger(int integer) {
		this.integer = integer;
	}
	
	/**
	 * @return the failRead
	 */
	public boolean isFailRead() {
		return failRead;
	}
	
	/**
	 * @param failRead the failRead to set
	 */
	public void setFailRead(boolean failRead) {
		this.failRead = failRead;
	}
	
	/**
	 * @return the failWrite
	 */
	public boolean isFailWrite() {
		return failWrite;
	}
	
	/**
	 * @param failWrite the failWrite to set
	 */
	public void setFailWrite(boolean failWrite) {
		this.failWrite = failWrite;
	}
	
	/**
	 * @return the string
	 */
	public String getString() {
		return string;
	}
	
	/**
	 * @param string the string to set
	 */
	public void setString(String string) {
		this.string = string;
	}
	
	/**
	 * @return the nso
	 */
	public NonSerializableObject getNso() {
		return nso;
	}

	/**
	 * @param nso the nso to set
	 */
	public void setNso(NonSerializableObject nso) {
		this.nso = nso;
	}
	
	
	/**
	 * The flag is checked before defaultWriteObject, so a forced failure writes no field data for
	 * this object.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		if (failWrite) {
			throw new IOException("Forced failure");
		} else {
			out.defaultWriteObject();
		}
	}
	
	
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Fields must be restored first because failRead itself comes from the stream, so the
		// check below sees the value the writer had.
		in.defaultReadObject();
		if (failRead) {
			throw new IOException("Forced failure");
		} else {
			// Rebuilt with the same fixed text the serializer test sets, since the original nso
			// was never written.
			nso = new NonSerializableObject();
			nso.setText("Hallo World");
		}
	}
	
	
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
    	final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Example with
        // both flags false, integer 666 and a null string: 31+1237=1268, 31*1268+1237=40545,
        // 31*40545+666=1257561, 31*1257561+0=38984391.
        result = prime * result + (failRead ? 1231: 1237);
        result = prime * result + (failWrite ? 1231: 1237);
        result = prime * result + integer;
        result = prime * result + ((string == null) ? 0: string.hashCode());
        return result;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (! (obj instanceof SerializableObject)) {
            return false;
        }
        final SerializableObject other = (SerializableObject) obj;
        if (failRead != other.failRead) {
            return false;
        }
        if (failWrite != other.failWrite) {
            return false;
        }
        if (integer != other.integer) {
            return false;
        }
        if (string == null) {
            if (other.string != null) {
                return false;
            }
        } else if (!string.equals(other.string)) {
            return false;
        }
        return true;
    }

}
