/*
 * Runs a started acceptor on a local port and drives it over plain sockets with
 * ObjectOutputStream. It checks that each object written comes out of the queue equal to what was
 * sent, and that there is one worker per open connection, which goes away when the connection
 * closes. It also checks that stopListener clears the workers while clients are still connected,
 * or while a worker is blocked on a full queue. The queue is sized from the configuration's
 * preprocessing size and handed to the factory, which shares it with the acceptor's workers.
 */
package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocketAcceptorTest
{
	private AcceptorFactory<TestSerializable> factory;
	private LinkedBlockingQueue<TestSerializable> queue;
	private Set<String> errors;
	private ObjectOutputStream oos;
	private SocketAcceptor<TestSerializable> acceptor;
	
	@After
	public void after() throws Exception
	{
		errors.clear();
		queue.clear();
		if ( oos != null )
			oos.close();
		// Guarded because checkRuns already stops the listener itself.
		if ( acceptor.isAlive() )
			acceptor.stopListener();
	}
	
	@Before
	public void before() throws Exception
	{
		factory = new AcceptorFactory<TestSerializable>();
		errors = new HashSet<String>();
	}
	
	@Test
	public void checkRuns() throws Exception
	{
		Properties props = new Properties();
		props.setProperty( "acceptor.queue.size", "4" );
		props.setProperty( "acceptor.address", "0.0.0.0" );
		props.setProperty( "acceptor.port", String.valueOf( 3636 ) );
		props.setProperty( "ssl.enabled", "false" );
		PropertiesParser parser = new PropertiesParser( props, this.errors );
		PasswordChecker checker = new PasswordChecker( props, this.errors );
		AcceptorConfiguration config = new AcceptorConfiguration( parser, checker );
		this.queue = new LinkedBlockingQueue<TestSerializable>( config.getPreprocessingQueueSize() );
		this.acceptor = factory.getSocketAcceptor( config, queue );
		// 3000 is the acceptor's own default, read before it is overridden; the later check shows
		// that the 500 set here survives start().
		assertEquals( 3000, acceptor.getSoTimeout() );
		acceptor.setSoTimeout( 500 );
		acceptor.start();
		assertTrue( acceptor.isAlive() );
		assertEquals( 500, acceptor.getSoTimeout() );
		assertTrue( acceptor.getAvailableWorkers().isEmpty() );
		Socket sock = new Socket( "localhost", 3636 );
		oos = new ObjectOutputStream( sock.getOutputStream() );
		TestSerializable obj = new TestSerializable( 1, "Hallo World" );
		oos.writeObject( obj );
		oos.flush();
		// take() blocks until the worker has deserialized the object and put it on the queue, so
		// by the next line that connection's worker is registered.
		TestSerializable obj2 = this.queue.take();
		assertEquals( obj, obj2 );
		assertFalse( acceptor.getAvailableWorkers().isEmpty() );
		assertEquals( 1, acceptor.getAvailableWorkers().size() );
		for ( int i = 0; i < 5; i += 1 )
		{
			obj = new TestSerializable( i, "Hallo World" );
			oos.writeObject( obj );
		}
		oos.flush();
		// Waits just past the 500 ms timeout set above; obj3 is still received afterwards on the
		// same connection, so a span longer than the timeout does not end it.
		Thread.sleep( 510 );
		for ( int i = 0; i < 5; i += 1 )
			this.queue.take();
		assertTrue( queue.isEmpty() );
		assertEquals( 0, queue.size() );
		TestSerializable obj3 = new TestSerializable( 2, "Hallo Venus" );
		oos.writeObject( obj3 );
		oos.flush();
		TestSerializable obj4 = this.queue.take();
		assertEquals( obj3, obj4 );
		sock.close();
		// Gives the worker time to see the closed stream and leave the list before the list is
		// checked.
		Thread.sleep( 100 );
		assertTrue( acceptor.getAvailableWorkers().isEmpty() );
		
		// each of several simultaneous connections gets its own worker
		sock = new Socket( "localhost", 3636 );
		Socket sock2 = new Socket( "localhost", 3636 );
		Socket sock3 = new Socket( "localhost", 3636 );
		// Retried because the acceptor's own thread accepts the three connections and gives them
		// workers, not necessarily before the Socket constructors return.
		AssertWaiter.retryAssert( 20, 30, new Asserter()
		{
			@Override
			public void test() throws Exception
			{
				assertEquals( 3, acceptor.getAvailableWorkers().size() );
			}
		} );
		// stopListener must empty the worker list even while clients are still connected. The
		// finally block closes the client sockets whatever the assertion does.
		try
		{
			this.acceptor.stopListener();
			assertTrue( acceptor.getAvailableWorkers().isEmpty() );
		}
		finally
		{
			sock.close();
			sock2.close();
			sock3.close();
		}
		// A second stopListener on an already stopped acceptor must not throw for the test to
		// pass.
		this.acceptor.stopListener();
	}

	/**
	 * The timeout turns a stopListener that hangs on the blocked worker into a test failure
	 * instead of a stuck build.
	 */
	@Test( timeout = 20000 )
	public void checkStopWithFullQueue() throws Exception
	{
		Properties props = new Properties();
		props.setProperty( "acceptor.queue.size", "1" );
		props.setProperty( "acceptor.address", "0.0.0.0" );
		// Its own port, distinct from the 3636 used by checkRuns.
		props.setProperty( "acceptor.port", String.valueOf( 3637 ) );
		props.setProperty( "ssl.enabled", "false" );
		AcceptorConfiguration config = new AcceptorConfiguration( new PropertiesParser( props, this.errors ),
				new PasswordChecker( props, this.errors ) );
		this.queue = new LinkedBlockingQueue<TestSerializable>( config.getPreprocessingQueueSize() );
		this.acceptor = factory.getSocketAcceptor( config, queue );
		acceptor.start();
		Socket sock = new Socket( "localhost", 3637 );
		oos = new ObjectOutputStream( sock.getOutputStream() );
		oos.writeObject( new TestSerializable( 1, "Hallo World" ) );
		oos.writeObject( new TestSerializable( 2, "Hallo Venus" ) );
		oos.flush();
		// Nothing takes from the queue, so the worker waits for room with the second object.
		AssertWaiter.retryAssert( 20, 30, new Asserter()
		{
			@Override
			public void test() throws Exception
			{
				assertEquals( 1, queue.size() );
			}
		} );
		this.acceptor.stopListener();
		assertTrue( acceptor.getAvailableWorkers().isEmpty() );
		sock.close();
	}
}
