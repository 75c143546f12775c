package com.gallatix.commons.acceptor.configuration;

import java.net.InetAddress;

/**
 * MBean interface for {@link AcceptorConfiguration}
 * 
 */
public interface IMbAcceptorConfig {
	/**
	 * @return the port the server listens on
	 */
	int getServerPort();

	/**
	 * @return the address the server listens on
	 */
	InetAddress getServerAddress();

	/**
	 * @return the PreprocessingQueueSize
	 */
	int getPreprocessingQueueSize();

}
