/*
 * Declares getter-only access to SLP settings such as enablement, scopes, multicast and datagram
 * timeouts, MTU, locale, security and port.
 */
package com.gallatix.commons.slp.configuration;

import java.util.Locale;

public interface SLPConfigurationMBean
{
  public boolean isEnabled();
  public String getScopes();
  public int getMcastMaxWait();
  public int[] getMcastTimeouts();
  public int[] getDatagramTimeouts();
  public int getMTU();
  public Locale getLocale();
  public boolean isSecurityEnabled();
  public String getSPI();
  public int getPort();
}
