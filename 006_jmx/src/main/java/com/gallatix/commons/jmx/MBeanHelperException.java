package com.gallatix.commons.jmx;

/**
 * This exception is thrown if an has occured trying to get or create the JMX MBeanServer.
 *
 */
public class MBeanHelperException extends Exception
{
	private static final long serialVersionUID = -7152175436059149699L;

	/**
	 * Create the exception.
	 * 
	 * @param string
	 *            Message describing the exception.
	 */
	public MBeanHelperException(String string)
	{
		super(string);
	}

	/**
	 * Create the exception with a causing error.
	 * 
	 * @param string
	 *            Message describing the exception.
	 * @param e
	 *            The error that caused the exception.
	 */
	public MBeanHelperException(String string, Throwable e)
	{
		super(string, e);
	}

}
