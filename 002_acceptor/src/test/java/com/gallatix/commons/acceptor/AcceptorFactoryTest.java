/*
 * Checks that AcceptorFactory returns a TcpAcceptor when SSL is off and an SslAcceptor when it is
 * on. Each test builds a Properties object and wraps it in a PropertiesParser and a
 * PasswordChecker that both report into one shared errors set. It turns those into an
 * AcceptorConfiguration and passes that, with the queue, to getSocketAcceptor. The acceptor is
 * kept in a field so that after() can release its port.
 */
package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AcceptorFactoryTest
{
	private AcceptorFactory<String> factory;
	private LinkedBlockingQueue<String> queue;
	private Set<String> errors;
	private SocketAcceptor<String> acceptor;
	
	@Before
	public void init() throws Exception
	{
		factory = new AcceptorFactory<String>();
		// An unbounded queue; these tests only check the acceptor's type and never read from it.
		queue = new LinkedBlockingQueue<String>();
		errors = new HashSet<String>();
	}
	
	/**
	 * Stops the listener always: start is not called, so its thread is never alive, but the
	 * constructor has bound the port.
	 */
	@After
	public void after() throws Exception
	{
		acceptor.stopListener();
	}
	
	@Test
	public void getTcp() throws Exception
	{
		Properties props = new Properties();
		props.setProperty( "acceptor.address", "0.0.0.0" );
		props.setProperty( "acceptor.port", String.valueOf( 3636 ) );
		props.setProperty( "ssl.enabled", "false" );
		PropertiesParser parser = new PropertiesParser( props, this.errors );
		PasswordChecker checker = new PasswordChecker( props, this.errors );
		AcceptorConfiguration config = new AcceptorConfiguration( parser, checker );
		acceptor = factory.getSocketAcceptor( config, queue );
		assertNotNull( acceptor );
		assertTrue( acceptor instanceof TcpAcceptor );
	}
	
	@Test
	public void getSsl() throws Exception
	{
		Properties props = new Properties();
		props.setProperty( "acceptor.address", "0.0.0.0" );
		// A port apart from getTcp's 3636, so the two tests never contend for one bind.
		props.setProperty( "acceptor.port", String.valueOf( 22666 ) );
		props.setProperty( "acceptor.ssl.enabled", "true" );
		props.setProperty( "acceptor.ssl.keystore.name", "classpath:keys.jks" );
		props.setProperty( "acceptor.ssl.keystore.password", "enc:Pg+dwFpn+TR7P9WwxmJRJYkZi7wjrzRK" );
		props.setProperty( "acceptor.ssl.key.alias", "log4j" );
		PropertiesParser parser = new PropertiesParser( props, this.errors );
		PasswordChecker checker = new PasswordChecker( props, this.errors );
		AcceptorConfiguration config = new AcceptorConfiguration( parser, checker );
		// Configuration problems land in the errors set rather than being thrown, so this check
		// makes a bad SSL setup show up here instead of as a wrong acceptor type.
		assertTrue( parser.getParserErrors().isEmpty() );
		acceptor = factory.getSocketAcceptor( config, queue );
		assertNotNull( acceptor );
		assertTrue( acceptor instanceof SslAcceptor );
	}
}
