package com.gallatix.commons.jmx;

import com.gallatix.commons.alerts.Notifier;
import com.gallatix.commons.configuration.ConfigurationException;
import com.gallatix.commons.jmx.configuration.JMXConfig;
import com.gallatix.commons.shutdown.Stoppable;
import com.gallatix.commons.slp.NetworkManager;
import com.gallatix.commons.slp.NetworkManagerImpl;
import com.gallatix.commons.slp.SLPRegistrarException;
import com.gallatix.commons.slp.SLPRegistrarThread;
import com.gallatix.commons.slp.ServiceLocationException;
import com.gallatix.commons.slp.ServiceLocationManager;
import com.gallatix.commons.slp.ServiceURL;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main class used to configure the JMX adapter components using the JMX configuration information. It sets
 * up the Securty mechanism {@link JMXAuthenticator}, {@link JMXAccessController}, the {@link MBeanServer} and finally
 * the {@link JMXConnectorServer}.
 *
 */
public class JMXAdaptorFactory implements Stoppable
{
	/**
	 * The default JMX configuration file.
	 */
	public static final String DEFAULT_CFG_FILE = "classpath:jmx.properties";

	private static final Logger LOGGER = LoggerFactory.getLogger(JMXAdaptorFactory.class);

	private final JMXConfig config;

	// --------------- Security Related Members ---------------- //
	private JMXAuthenticator authenticator;
	private MBeanServerForwarder accessController;
	private Notifier notifier;
	// ----------- End Security Related Members ---------------- //

	private JMXConnectorServer connectorServer;
	private JMXServiceURL serviceUrl;
	private SLPRegistrarThread slpRegistrar;
	private Registry registry;

	/**
	 * Default constructor that uses the default configuration file {@value #DEFAULT_CFG_FILE}.
	 *
	 * @throws IOException
	 *             If the configuration file cannot be found.
	 * @throws ConfigurationException
	 *             If the configuration file is invalid.
	 *
	 */
	public JMXAdaptorFactory() throws IOException, ConfigurationException
	{
		this(DEFAULT_CFG_FILE);
	}

	/**
	 * Load the specified configuration file.
	 *
	 * @param configFile
	 *            The configuration file to use.
	 * @throws IOException
	 *             If the configuration file cannot be found.
	 * @throws ConfigurationException
	 *             If the configuration file is invalid.
	 * @see PropertiesLoader
	 */
	public JMXAdaptorFactory(String configFile) throws IOException, ConfigurationException
	{
		this(new JMXConfig(configFile));
	}

	/**
	 * Creates an Adapter using a supplied configuration.
	 *
	 * @param config
	 *            the given configuration.
	 */
	public JMXAdaptorFactory(JMXConfig config)
	{
		this.config = config;
	}

	/**
	 * Initializes the Adaptor.
	 *
	 * @throws MBeanHelperException
	 *             If the security, registry or connector server cannot be set up.
	 */
	public void initialize() throws MBeanHelperException
	{
		initAccessCtl();

		initRegistry();

		Map<String, Object> env = new ConcurrentHashMap<String, Object>();
		env.put(JMXConnectorServer.AUTHENTICATOR, authenticator);
		LOGGER.info("Added the authenticator {} to the environment.", authenticator.getClass().getSimpleName());

		serviceUrl = config.getServiceUrl();
		LOGGER.info("Publish MBean Server on {}.", serviceUrl);

		initConnectorServer(env);

		initSlpRegistrar();
	}

	@Override
	public void shutdown()
	{
		if (connectorServer != null && connectorServer.isActive())
		{
			if (slpRegistrar != null)
			{
				slpRegistrar.shutdown();
			}

			try
			{
				LOGGER.info("Stopping the JMX Connector Server..");
				connectorServer.stop();
				LOGGER.info("JMX Connector Server has terminated.");
			}
			catch (IOException e)
			{
				LOGGER.error("Error stopping JMX Connection Servcer", e);
			}
		}

		if (registry != null)
		{
			try
			{
				UnicastRemoteObject.unexportObject(registry, true);
				registry = null;
			}
			catch (NoSuchObjectException e)
			{
				LOGGER.error("Error closing down registry", e);
			}
		}
	}

	/**
	 * @return the connectorServer
	 */
	public JMXConnectorServer getConnectorServer()
	{
		return connectorServer;
	}

	/**
	 * @return the serviceUrl
	 */
	public JMXServiceURL getServiceUrl()
	{
		return serviceUrl;
	}

	/**
	 * @return the authenticator
	 */
	public JMXAuthenticator getAuthenticator()
	{
		return authenticator;
	}

	/**
	 * @param authenticator
	 *            the authenticator to set
	 */
	public void setAuthenticator(JMXAuthenticator authenticator)
	{
		this.authenticator = authenticator;
	}

	/**
	 * @return the accessController
	 */
	public MBeanServerForwarder getAccessController()
	{
		return accessController;
	}

	/**
	 * @param accessController
	 *            the accessController to set
	 */
	public void setAccessController(MBeanServerForwarder accessController)
	{
		this.accessController = accessController;
	}

	/**
	 * @return the notifier
	 */
	public Notifier getNotifier()
	{
		return notifier;
	}

	/**
	 * @param notifier
	 *            the notifier to set
	 */
	public void setNotifier(Notifier notifier)
	{
		this.notifier = notifier;

		if (slpRegistrar != null)
		{
			slpRegistrar.setNotifier(notifier);
		}
	}

	/**
	 * @return the config
	 */
	public JMXConfig getConfig()
	{
		return config;
	}

	/**
	 * @return the slpRegistrar
	 */
	public SLPRegistrarThread getSlpRegistrar()
	{
		return slpRegistrar;
	}

	private void initAccessCtl() throws MBeanHelperException
	{
		if (authenticator == null)
		{
			if (config.getJmxAuthenticator() == null)
			{
				throw new MBeanHelperException("Either the user/password file must be set "
						+ "in the configuration or a JMXAutheticator must be set");
			}

			authenticator = config.getJmxAuthenticator();
		}

		if (accessController == null)
		{
			if (config.getAccessController() == null)
			{
				throw new MBeanHelperException("Either the access file must be set in the configuration "
						+ "or a JMXAccessController must be set");
			}

			accessController = config.getAccessController();
		}

		accessController.setMBeanServer(config.getMBeanServer());
		LOGGER.info("Wrapped the MBeanServer with the access controller {}.",
				accessController.getClass().getSimpleName());
	}

	private void initSlpRegistrar()
	{
		if (config.isSlpEnabled())
		{
			try
			{
				NetworkManager netManager = new NetworkManagerImpl(config.getSlpConfig());
				ServiceLocationManager slm = new ServiceLocationManager(config.getSlpConfig(), netManager);
				ServiceURL surl = new ServiceURL(config.getSlpConfig(), serviceUrl.toString(),
						config.getSlpLeaseTimeSecs());

				slpRegistrar = new SLPRegistrarThread(slm, surl, config.getSlpAgentName(), notifier);
				slpRegistrar.start();
			}
			catch (SLPRegistrarException | ServiceLocationException e)
			{
				LOGGER.error("Failed to start the SLP Registrar", e);
			}
		}
	}

	private void initConnectorServer(Map<String, Object> env) throws MBeanHelperException
	{

		try
		{
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceUrl, env, accessController);
			LOGGER.info("Created JMX Connector Server {}", connectorServer.getClass().getSimpleName());
		}
		catch (IOException e)
		{
			LOGGER.error("Error creating JMX Connector Server", e);
			throw new MBeanHelperException("Error creating JMX Connector Server", e);
		}

		try
		{
			connectorServer.start();
			LOGGER.info("Started Connector {}", connectorServer.getClass().getSimpleName());
		}
		catch (IOException e)
		{
			LOGGER.error("Error starting JMX Connector Server", e);
			throw new MBeanHelperException("Error starting JMX Connector Server", e);
		}
	}

	private void initRegistry() throws MBeanHelperException
	{
		System.setProperty("java.rmi.server.randomIDs", "true");
		System.setProperty("java.rmi.server.hostname", config.getRmiHostname());

		int port = config.getRegistryPort();
		try
		{
			registry = LocateRegistry.createRegistry(port);
		}
		catch (RemoteException e)
		{
			LOGGER.error("Failed to create the registry", e);
			throw new MBeanHelperException("Failed to create the registry", e);
		}
		LOGGER.info("Created registry on port {}", config.getRegistryPort());
	}

}
