/*
 * Collects the property keys the JMX configuration reads, together with the defaults used when the
 * users file and role names are not set.
 */
package com.gallatix.commons.jmx.configuration;

public final class JMXConfigConstants {

	/**
	 * Private constructor prevents instantiation, since only static constants are held.
	 */
	private JMXConfigConstants() {
		super();
	}

	/**
	 * Handed with the parser to the SLP configuration rather than read as a key itself.
	 */
	public static final String JMX_PREFIX = "jmx.";

	public static final String RMI_REGISTRY_PORT = "jmx.rmi.registry.port";

	public static final String RMI_HOSTNAME = "jmx.rmi.hostname";

	public static final String  SLP_ENABLED = "jmx.publish.slp";
	
	public static final String  SLP_LEASE_TIME = "jmx.slp.lease.time.secs";

	public static final String SLP_AGENT_NAME = "jmx.slp.agent.name";
	
	public static final String JMX_FILE_AUTH_ENABLED = "jmx.properties.auth";

	public static final String JMX_USERS_FILE = "jmx.users.file";

	public static final String JMX_ADMIN_ROLE = "jmx.admin.role";
	public static final String JMX_MONITOR_ROLE = "jmx.monitor.role";
	
	public static final String DEF_JMX_USERS_FILE = "classpath:users.properties";
	public static final String DEF_JMX_ADMIN_ROLE = "JmxAdmin";
	public static final String DEF_JMX_MONITOR_ROLE = "JmxMonitor";		
}
