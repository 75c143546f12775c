/*
 * Management interface whose getters JMXConfig exposes as read-only MBean attributes for the RMI
 * registry, authentication, SLP publishing and roles.
 */
package com.gallatix.commons.jmx.configuration;

import javax.management.remote.JMXServiceURL;

public interface IMbJMXConfig {

	Integer getRegistryPort();
	String getRmiHostname();
	
	String getUsersFileName();

	boolean isSlpEnabled();
	
	int getSlpLeaseTimeSecs();
	String getSlpAgentName();
	
	boolean isAuthFileBased();
	
	JMXServiceURL getServiceUrl();
	
	String getAdminRole();
	String getMonitorRole();
}
