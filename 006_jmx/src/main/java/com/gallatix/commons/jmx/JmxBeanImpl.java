package com.gallatix.commons.jmx;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The base of the basic MBeans: a {@link StandardMBean} over a management interface that records the name it is
 * registered under. Subclasses override the <code>getDescription</code> methods to describe themselves.
 *
 */
public abstract class JmxBeanImpl extends StandardMBean implements JmxBean
{
	private volatile ObjectName objectName;

	/**
	 * Creates the MBean over its management interface.
	 *
	 * @param intf
	 *            The management interface that this object implements.
	 */
	protected JmxBeanImpl(Class<?> intf)
	{
		super(intf, false);
	}

	@Override
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
	{
		this.objectName = super.preRegister(server, name);
		return this.objectName;
	}

	@Override
	public ObjectName getObjectName()
	{
		return objectName;
	}
}
