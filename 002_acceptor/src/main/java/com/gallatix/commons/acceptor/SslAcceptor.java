package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listen on a TLS/SSL socket for incoming connections. For each connection, it start 
 * a new worker thread which is responsible of reading objects and put them in a 
 * {@link LinkedBlockingQueue}.
 * 
 */
public class SslAcceptor<T extends Serializable> extends SocketAcceptor<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(SslAcceptor.class);

	/**
	 * Create a new {@link SslAcceptor} using the supplied configuration.
	 * 
	 * @param configuration
	 * @param queue
	 * @throws IOException
	 */
	public SslAcceptor(final AcceptorConfiguration configuration,
			final LinkedBlockingQueue<T> queue) throws IOException {
		super(SslAcceptor.class.getSimpleName(), queue);
		this.setSocket(configuration.getServerSocket());
		LOGGER.info("Accepting TLS/SSL connections on {}:{}",
				configuration.getServerAddress(), configuration.getServerPort());

	}
}
