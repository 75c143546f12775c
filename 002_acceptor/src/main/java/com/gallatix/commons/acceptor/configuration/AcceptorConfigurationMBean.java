/*
 * Declares read-only getters for a server port, server address and preprocessing queue size.
 */
package com.gallatix.commons.acceptor.configuration;

import java.net.InetAddress;

public interface AcceptorConfigurationMBean {

  public int getServerPort();

  public InetAddress getServerAddress();

  public int getPreprocessingQueueSize();
}
