package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listen on a TCP socket for incoming connections. For each connection, it start a new 
 * worker thread which is responsible of reading objects and put them in a 
 * {@link LinkedBlockingQueue}.
 * 
 */
public class TcpAcceptor<T extends Serializable> extends SocketAcceptor<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(TcpAcceptor.class);

	/**
	 * Construct {@link TcpAcceptor}
	 * 
	 * @param configuration
	 *            that have a valid server socket set.
	 * @param queue
	 * @throws IOException
	 *             in case of failure in setting the socket
	 */
	public TcpAcceptor(final AcceptorConfiguration configuration,
			final LinkedBlockingQueue<T> queue) throws IOException {
		super(TcpAcceptor.class.getSimpleName(), queue);
		this.setSocket(configuration.getServerSocket());
		LOGGER.info("Accepting connections on {}:{}", configuration.getServerAddress(),
				configuration.getServerPort());
	}
}
