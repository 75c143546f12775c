package com.gallatix.commons.acceptor;

import java.io.Serializable;

/**
 * Test object that SocketAcceptorTest writes to the acceptor: a number and a text, equal when both
 * are.
 */
public class TestSerializable implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final int number;
	private final String text;

	public TestSerializable( int number, String text )
	{
		this.number = number;
		this.text = text;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( !( obj instanceof TestSerializable ) )
			return false;
		TestSerializable other = (TestSerializable) obj;
		return number == other.number && ( text == null ? other.text == null : text.equals( other.text ) );
	}

	@Override
	public int hashCode()
	{
		return 31 * number + ( text == null ? 0 : text.hashCode() );
	}
}
