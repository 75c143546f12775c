package com.gallatix.commons.jmx;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives access to the MBeanServer of the process and registers MBeans in it. The system property
 * {@value #PLATFORM_MBS_PROPERTY} chooses the server: unset or <code>true</code> gives the platform MBeanServer,
 * <code>false</code> a separate one. Registration and unregistration report failure by returning <code>false</code>
 * instead of throwing.
 *
 */
public final class MBeanServerHelper
{
	/**
	 * The system property that chooses the platform MBeanServer (<code>true</code>, the default) or a separate one.
	 */
	public static final String PLATFORM_MBS_PROPERTY = "jmx.helper.platform.mbs";

	private static final Logger LOGGER = LoggerFactory.getLogger(MBeanServerHelper.class);

	private static MBeanServerHelper instance;

	private final MBeanServer mbeanServer;

	private MBeanServerHelper()
	{
		if (Boolean.parseBoolean(System.getProperty(PLATFORM_MBS_PROPERTY, "true")))
		{
			mbeanServer = ManagementFactory.getPlatformMBeanServer();
			LOGGER.debug("Using the platform MBeanServer");
		}
		else
		{
			mbeanServer = MBeanServerFactory.createMBeanServer();
			LOGGER.debug("Using a separate MBeanServer");
		}
	}

	/**
	 * @return The single instance, created with the MBeanServer the system property chooses.
	 */
	public static synchronized MBeanServerHelper getInstance()
	{
		if (instance == null)
		{
			instance = new MBeanServerHelper();
		}
		return instance;
	}

	/**
	 * Drops the single instance, so the next {@link #getInstance()} chooses the MBeanServer again.
	 */
	public static synchronized void clear()
	{
		instance = null;
	}

	/**
	 * @return The MBeanServer in use.
	 */
	public MBeanServer getMBeanServer()
	{
		return mbeanServer;
	}

	/**
	 * Registers a standard MBean.
	 *
	 * @param bean
	 *            The MBean.
	 * @param name
	 *            The object name to register it under.
	 * @return <code>true</code> if the bean was registered.
	 */
	public boolean registerStandardMBean(Object bean, String name)
	{
		ObjectName oname = toObjectName(name);
		return oname != null && registerStandardMBean(bean, oname);
	}

	/**
	 * Registers a standard MBean.
	 *
	 * @param bean
	 *            The MBean.
	 * @param name
	 *            The object name to register it under.
	 * @return <code>true</code> if the bean was registered.
	 */
	public boolean registerStandardMBean(Object bean, ObjectName name)
	{
		try
		{
			mbeanServer.registerMBean(bean, name);
			LOGGER.debug("Registered MBean {}", name);
			return true;
		}
		catch (JMException | JMRuntimeException e)
		{
			LOGGER.error("Failed to register MBean {}", name, e);
			return false;
		}
	}

	/**
	 * Registers a {@link JmxBean}, which records the name it gets.
	 *
	 * @param bean
	 *            The MBean.
	 * @param name
	 *            The object name to register it under.
	 * @return <code>true</code> if the bean was registered.
	 */
	public boolean registerMBean(JmxBean bean, String name)
	{
		return registerStandardMBean(bean, name);
	}

	/**
	 * Unregisters an MBean.
	 *
	 * @param name
	 *            The object name of the MBean.
	 * @return <code>true</code> if the MBean was unregistered.
	 */
	public boolean unregisterMBean(String name)
	{
		ObjectName oname = toObjectName(name);
		return oname != null && unregisterMBean(oname);
	}

	/**
	 * Unregisters a {@link JmxBean} under the name it was registered with.
	 *
	 * @param bean
	 *            The MBean.
	 * @return <code>true</code> if the MBean was unregistered.
	 */
	public boolean unregisterMBean(JmxBean bean)
	{
		return bean.getObjectName() != null && unregisterMBean(bean.getObjectName());
	}

	/**
	 * Unregisters an MBean.
	 *
	 * @param name
	 *            The object name of the MBean.
	 * @return <code>true</code> if the MBean was unregistered.
	 */
	public boolean unregisterMBean(ObjectName name)
	{
		try
		{
			mbeanServer.unregisterMBean(name);
			LOGGER.debug("Unregistered MBean {}", name);
			return true;
		}
		catch (JMException | JMRuntimeException e)
		{
			LOGGER.error("Failed to unregister MBean {}", name, e);
			return false;
		}
	}

	private ObjectName toObjectName(String name)
	{
		try
		{
			return new ObjectName(name);
		}
		catch (MalformedObjectNameException e)
		{
			LOGGER.error("Invalid MBean name {}", name, e);
			return null;
		}
	}
}
