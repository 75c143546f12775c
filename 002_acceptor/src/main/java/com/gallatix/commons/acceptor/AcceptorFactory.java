package com.gallatix.commons.acceptor;

import com.gallatix.commons.acceptor.configuration.AcceptorConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Instantiate the proper socket acceptor (tcp or ssl)
 */
public class AcceptorFactory<T extends Serializable> {

	/**
	 * Instantiate the proper socket acceptor (tcp or ssl) according to the supplied
	 * configuration.
	 * 
	 * @param config
	 * @param queue
	 * @return
	 * @throws IOException
	 */
	public SocketAcceptor<T> getSocketAcceptor(final AcceptorConfiguration config,
			final LinkedBlockingQueue<T> queue) throws IOException {

		if (config.getSslConfig().isSslEnabled()) {
			return new SslAcceptor<T>(config, queue);
		}
		return new TcpAcceptor<T>(config, queue);
	}
}
