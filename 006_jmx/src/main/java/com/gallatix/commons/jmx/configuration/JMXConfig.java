package com.gallatix.commons.jmx.configuration;

import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.DEF_JMX_ADMIN_ROLE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.DEF_JMX_MONITOR_ROLE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.DEF_JMX_USERS_FILE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.JMX_ADMIN_ROLE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.JMX_FILE_AUTH_ENABLED;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.JMX_MONITOR_ROLE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.JMX_PREFIX;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.JMX_USERS_FILE;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.RMI_HOSTNAME;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.RMI_REGISTRY_PORT;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.SLP_AGENT_NAME;
import static com.gallatix.commons.jmx.configuration.JMXConfigConstants.SLP_LEASE_TIME;

import com.gallatix.commons.Constants;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.MBeanServerHelper;
import com.gallatix.commons.jmx.auth.JMXAccessController;
import com.gallatix.commons.jmx.auth.JMXFileAccessController;
import com.gallatix.commons.jmx.auth.JMXPropertiesAuthenticator;
import com.gallatix.commons.properties.BoundsFactory;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.slp.configuration.SLPConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXServiceURL;

/**
 * Parses JMX connector settings from properties and registers itself as an MBean that exposes
 * them.
 */
public class JMXConfig extends StandardMBean implements IMbJMXConfig {
	/**
	 * The MBeanName
	 */
	private static final String MBEAN_NAME = "addc:Type=JMX,Id=JMXConfig";
	//Configuration
	private Integer registryPort;
	private boolean authFileBased;
	private String rmiHostname;
	private String usersFileName; 

	//Service location protocol, lookup
	private SLPConfig slpConfig; 
	private int slpLeaseTimeSecs;
	private String slpAgentName;
	//Authentication
	private JMXAuthenticator jmxAuthenticator;
	private JMXAccessController accessController;
	private JMXServiceURL serviceUrl;
	//Roles
	private String adminRole;
	private String monitorRole;
	//Management Bean Server
	private final MBeanServer mbeanServer;


	/**
	 * Constructor that reads configuration from a properties file. 
	 * 
	 * @param propsFileName The name of the properties file to read from
	 * @throws IOException If there is a problem reading the properties file
	 * @throws ConfigurationException If the configuration is invalid
	 */
	public JMXConfig(final String propsFileName) throws IOException, ConfigurationException {
		this(PropertiesLoader.getInstance().load(propsFileName));
	}


	/**
	 * Constructor that reads configuration from properties. 
	 * 
	 * @param properties The properties to read configuration from
	 * @throws ConfigurationException If the configuration is invalid
	 */
	public JMXConfig(final Properties properties) throws ConfigurationException {
		// Only IMbJMXConfig getters become MBean attributes, so getMBeanServer,
		// getJmxAuthenticator, getAccessController and getSlpConfig are not exposed over JMX. The
		// false makes this a standard MBean, not an MXBean.
		super(IMbJMXConfig.class,false);
		Set<String> parserErrors = new HashSet<String>();
		initialize(new PropertiesParser(properties,parserErrors));
		// All errors from initialize are thrown together before the MBean server is fetched, so an
		// invalid configuration is never registered.
		if (!parserErrors.isEmpty()) {
			throw new ConfigurationException(parserErrors);
		}

		this.mbeanServer = MBeanServerHelper.getInstance().getMBeanServer();
		MBeanServerHelper.getInstance().registerStandardMBean(this,MBEAN_NAME);
	}

	/**
	 * Initialize instance variables.  Should be called before Management Bean server
	 * initialization.
	 * 
	 * @param parser Used to help with parsing the properties
	 */
	
	private void initialize(PropertiesParser parser) {
		// Each parse failure goes into the parser's error set instead of throwing, so later keys
		// are still read.
		this.registryPort = parser.parsePort(RMI_REGISTRY_PORT);
		this.rmiHostname = parser.parseString(RMI_HOSTNAME, Constants.localHostName);
		adminRole = parser.parseString(JMX_ADMIN_ROLE,DEF_JMX_ADMIN_ROLE);
		monitorRole = parser.parseString(JMX_MONITOR_ROLE, DEF_JMX_MONITOR_ROLE);
		
		// File-based authentication stays on unless the property turns it off.
		this.authFileBased = parser.parseBoolean(JMX_FILE_AUTH_ENABLED,true);
		// With file authentication off, usersFileName, jmxAuthenticator and accessController stay
		// null.
		if (authFileBased) {
			this.usersFileName = parser.parseString(JMX_USERS_FILE,DEF_JMX_USERS_FILE);
			// The authenticator is built only if no earlier key failed, so a bad port or hostname
			// means the users file is never read.
			if (parser.getParserErrors().isEmpty()) {
				try {
				    this.jmxAuthenticator = new JMXPropertiesAuthenticator(usersFileName); 
				} catch (IOException e) {
					// A failed users file becomes a parser error, which the constructor then
					// throws along with the others.
					parser.getParserErrors().add("Error creating authenticator - " + e.getMessage());
				}
				accessController = new JMXFileAccessController(adminRole,monitorRole);
			}
		}

		slpConfig = new SLPConfig(parser,JMX_PREFIX);
		if (slpConfig.isEnabled()) {
			// Lease time must be at least 10 seconds. When SLP is disabled, lease time stays 0 and
			// the agent name stays null.
			this.slpLeaseTimeSecs = parser.parseInteger(SLP_LEASE_TIME, 
					BoundsFactory.getIntBoundsGte(10),null);
			this.slpAgentName = parser.parseString(SLP_AGENT_NAME);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("service:jmx:rmi://").append(this.rmiHostname).append(':').append(this.registryPort);
		sb.append("/jndi/rmi://").append(this.rmiHostname).append(':').append(this.registryPort);
		sb.append("/jmxrmi");
		try {
			this.serviceUrl = new JMXServiceURL(sb.toString());
		} catch (MalformedURLException e) {
			// Collected rather than thrown, so every configuration error is reported in one
			// ConfigurationException.
			parser.getParserErrors().add(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getRegistryPort()
	 */
	public Integer getRegistryPort() {
		return registryPort;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getUsersFileName()
	 */
	public String getUsersFileName() {
		return usersFileName;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getSlpLeaseTimeSecs()
	 */
	public int getSlpLeaseTimeSecs() {
		return slpLeaseTimeSecs;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getSlpAgentName()
	 */
	public String getSlpAgentName() {
		return slpAgentName;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#isAuthFileBased()
	 */
	public boolean isAuthFileBased() {
		return authFileBased;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getServiceUrl()
	 */
	public JMXServiceURL getServiceUrl() {
		return serviceUrl;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getRmiHostname()
	 */
	public String getRmiHostname() {
		return rmiHostname;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getAdminRole()
	 */
	public String getAdminRole() {
		return adminRole;
	}

	/* (non-Javadoc)
	 * @see com.gallatix.commons.jmx.configuration.IMbJMXConfig#getMonitorRole()
	 */
	public String getMonitorRole() {
		return monitorRole;
	}

	/**
	 * Used to get the Management Bean server
	 * 
	 * @return the Management Bean server
	 */
	public MBeanServer getMBeanServer() {
		return mbeanServer;
	}


	/**
	 * Used to get the JMX authenticator
	 * 
	 * @return the JMX authenticator
	 */
	public JMXAuthenticator getJmxAuthenticator() {
		return jmxAuthenticator;
	}

	/**
	 * Used to get the JMX access controller
	 * 
	 * @return the JMX access controller
	 */
	public JMXAccessController getAccessController() {
		return accessController;
	}

	
	/**
	 * Used to get the SLP configuration
	 * 
	 * @return the SLP configuration
	 */
	public SLPConfig getSlpConfig() {
		return slpConfig;
	}

	/**
	 * Is the SLP client enabled 
	 * 
	 * @return <code>true</code> if SLP should be enabled, <code>false</code> otherwise
	 */
	public boolean isSlpEnabled() {
		// slpConfig is assigned in every construction that completes, so this never sees null.
		return slpConfig.isEnabled();
	}

	@Override
	protected String getDescription(MBeanInfo info) {
		return "Configuration to run a MBeanServer with an RMI connection on a single port";
	}

	@Override
	protected String getDescription(MBeanAttributeInfo info) {
		// Names are the interface getters without get or is; renaming a getter makes its
		// description fall back to the default.
		if ("RegistryPort".equals(info.getName())) {
			return "The port for the RMI registry";
		} else if ("RmiHostname".equals(info.getName())) {
			return "The host name for the RMI registry";
		} else if ("UsersFileName".equals(info.getName())) {
			return "The name of the properties file with user definitions";
		} else if ("SlpEnabled".equals(info.getName())) {
			return "Is SLP client enabled";
		} else if ("SlpLeaseTimeSecs".equals(info.getName())) {
			return "The SLP lease time in seconds";
		} else if ("SlpAgentName".equals(info.getName())) {
			return "The SLP agent name";
		} else if ("AuthFileBased".equals(info.getName())) {
			return "Is authentication based on a local users properties file";
		} else if ("ServiceUrl".equals(info.getName())) {
			return "The service URL";
		} else if ("AdminRole".equals(info.getName())) {
			return "The admin rlole name";
		} else if ("MonitorRole".equals(info.getName())) {
			return "The monitor role name";
		} else {
			return super.getDescription(info);
		}
	}
}
