package com.gallatix.commons.jmx;

import javax.management.MBeanRegistration;
import javax.management.ObjectName;

/**
 * The API for the subset of basic MBeans.
 *
 */
public interface JmxBean extends MBeanRegistration
{
	/**
	 * @return The JMX name of the bean.
	 */
	ObjectName getObjectName();
}
