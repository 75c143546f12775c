/*
 * Forwards every MBeanServer call to a wrapped server, but only after an access check. Each
 * forwarding method calls checkAccess first, then passes its arguments unchanged to
 * getMBeanServer() and returns that result as is. The only state is the wrapped server, so
 * setMBeanServer must run before any forwarded call. getMBeanServer and setMBeanServer are the
 * only methods that skip the check. A SecurityException from checkAccess stops the call before the
 * wrapped server sees it, and exceptions thrown by the wrapped server reach the caller unchanged.
 */
package com.gallatix.commons.jmx.auth;

import java.io.ObjectInputStream;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;
import javax.management.remote.MBeanServerForwarder;

/**
 * An {@link MBeanServerForwarder} that checks the access of the caller before it hands each call on to the wrapped
 * {@link MBeanServer}. Calls that only look at the MBeans need {@link AccessType#READ}; calls that change them, invoke
 * operations or create and remove MBeans need {@link AccessType#WRITE}. Subclasses decide in
 * {@link #checkAccess(AccessType)} and throw a {@link SecurityException} to refuse.
 *
 */
public abstract class JMXAccessController implements MBeanServerForwarder
{
	/**
	 * The access an MBeanServer operation needs.
	 */
	public enum AccessType
	{
		/** Operations that only read. */
		READ,
		/** Operations that change state. */
		WRITE
	}

	/**
	 * The target of every forwarded call. It is null until setMBeanServer runs, so an earlier
	 * forwarded call passes checkAccess and then fails with a NullPointerException.
	 */
	private MBeanServer mbs;

	/**
	 * Checks that the caller has the required access.
	 *
	 * @param requiredAccess
	 *            The access the current operation needs.
	 * @throws SecurityException
	 *             If the access is refused.
	 */
	protected abstract void checkAccess(AccessType requiredAccess);

	/**
	 * Not access checked. Every forwarding method reaches the server through this getter rather
	 * than the field, so overriding it changes where every call goes.
	 */
	@Override
	public MBeanServer getMBeanServer()
	{
		return mbs;
	}

	/**
	 * Not access checked either. It replaces the target for all later calls; passing null brings
	 * back the NullPointerException described on the field.
	 */
	@Override
	public void setMBeanServer(MBeanServer mbs)
	{
		this.mbs = mbs;
	}

	@Override
	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException
	{
		// The check comes before the delegate is touched, so a refused caller never has the
		// listener added.
		checkAccess(AccessType.READ);
		getMBeanServer().addNotificationListener(name, listener, filter, handback);
	}

	/**
	 * The listener here is given as the name of an MBean. Adding a listener counts as READ in both
	 * overloads, as removing one does below.
	 */
	@Override
	public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException
	{
		checkAccess(AccessType.READ);
		getMBeanServer().addNotificationListener(name, listener, filter, handback);
	}

	@Override
	public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException
	{
		// All four createMBean overloads need WRITE, whatever loader or constructor arguments they
		// carry. A duplicate name is reported by the wrapped server as
		// InstanceAlreadyExistsException, and only after the check has passed.
		checkAccess(AccessType.WRITE);
		return getMBeanServer().createMBean(className, name);
	}

	@Override
	public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().createMBean(className, name, params, signature);
	}

	@Override
	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().createMBean(className, name, loaderName);
	}

	@Override
	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params,
			String[] signature) throws ReflectionException, InstanceAlreadyExistsException,
			MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().createMBean(className, name, loaderName, params, signature);
	}

	/**
	 * All three deprecated deserialize overloads need only READ and forward the byte array exactly
	 * as given.
	 */
	@Override
	@Deprecated
	public ObjectInputStream deserialize(ObjectName name, byte[] data) throws InstanceNotFoundException,
			OperationsException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().deserialize(name, data);
	}

	@Override
	@Deprecated
	public ObjectInputStream deserialize(String className, byte[] data) throws OperationsException,
			ReflectionException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().deserialize(className, data);
	}

	@Override
	@Deprecated
	public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data)
			throws InstanceNotFoundException, OperationsException, ReflectionException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().deserialize(className, loaderName, data);
	}

	/**
	 * Because the check runs first, a refused caller gets SecurityException even for an MBean or
	 * attribute that does not exist, so refusal wins over not-found.
	 */
	@Override
	public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getAttribute(name, attribute);
	}

	/**
	 * One READ check covers the whole batch. The name array, even null or empty, goes on as is,
	 * and the result is neither filtered nor checked per attribute.
	 */
	@Override
	public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException,
			ReflectionException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getAttributes(name, attributes);
	}

	/**
	 * Getting a class loader, whether by loader name, by MBean or through the repository, needs
	 * only READ.
	 */
	@Override
	public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getClassLoader(loaderName);
	}

	@Override
	public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getClassLoaderFor(mbeanName);
	}

	@Override
	public ClassLoaderRepository getClassLoaderRepository()
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getClassLoaderRepository();
	}

	@Override
	public String getDefaultDomain()
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getDefaultDomain();
	}

	/**
	 * Questions about the server as a whole, such as its domains or MBean count, also pass through
	 * the check, so a caller refused READ cannot even count the MBeans.
	 */
	@Override
	public String[] getDomains()
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getDomains();
	}

	@Override
	public Integer getMBeanCount()
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getMBeanCount();
	}

	@Override
	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
			ReflectionException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getMBeanInfo(name);
	}

	@Override
	public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().getObjectInstance(name);
	}

	/**
	 * instantiate only creates an object and does not register it, yet all four overloads need
	 * WRITE, just like createMBean.
	 */
	@Override
	public Object instantiate(String className) throws ReflectionException, MBeanException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().instantiate(className);
	}

	@Override
	public Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException,
			MBeanException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().instantiate(className, params, signature);
	}

	@Override
	public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException,
			InstanceNotFoundException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().instantiate(className, loaderName);
	}

	@Override
	public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature)
			throws ReflectionException, MBeanException, InstanceNotFoundException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().instantiate(className, loaderName, params, signature);
	}

	/**
	 * Every invocation needs WRITE, whatever the operation does, because the controller never
	 * looks at the operation name. So even an operation that only reads is refused to a READ-only
	 * caller.
	 */
	@Override
	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().invoke(name, operationName, params, signature);
	}

	@Override
	public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().isInstanceOf(name, className);
	}

	@Override
	public boolean isRegistered(ObjectName name)
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().isRegistered(name);
	}

	/**
	 * The matching set is returned whole with no check per MBean, so READ access shows every name
	 * the query matches. queryNames below works the same way.
	 */
	@Override
	public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query)
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().queryMBeans(name, query);
	}

	@Override
	public Set<ObjectName> queryNames(ObjectName name, QueryExp query)
	{
		checkAccess(AccessType.READ);
		return getMBeanServer().queryNames(name, query);
	}

	/**
	 * Registering an existing object needs WRITE, the same as creating one.
	 */
	@Override
	public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException,
			MBeanRegistrationException, NotCompliantMBeanException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().registerMBean(object, name);
	}

	/**
	 * The four removal overloads need only READ, the same check as adding, so any caller allowed
	 * to add a listener also passes the check to remove one.
	 */
	@Override
	public void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess(AccessType.READ);
		getMBeanServer().removeNotificationListener(name, listener);
	}

	@Override
	public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess(AccessType.READ);
		getMBeanServer().removeNotificationListener(name, listener, filter, handback);
	}

	@Override
	public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException,
			ListenerNotFoundException
	{
		checkAccess(AccessType.READ);
		getMBeanServer().removeNotificationListener(name, listener);
	}

	@Override
	public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, ListenerNotFoundException
	{
		checkAccess(AccessType.READ);
		getMBeanServer().removeNotificationListener(name, listener, filter, handback);
	}

	/**
	 * A refused write throws before the wrapped server sees the attribute value.
	 */
	@Override
	public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
			AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		checkAccess(AccessType.WRITE);
		getMBeanServer().setAttribute(name, attribute);
	}

	/**
	 * One WRITE check covers the whole list; the returned list holds whatever the wrapped server
	 * reports as set.
	 */
	@Override
	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
			ReflectionException
	{
		checkAccess(AccessType.WRITE);
		return getMBeanServer().setAttributes(name, attributes);
	}

	/**
	 * Unregistering needs WRITE. If the name is not registered, the wrapped server reports it only
	 * after the check has passed.
	 */
	@Override
	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException
	{
		checkAccess(AccessType.WRITE);
		getMBeanServer().unregisterMBean(name);
	}
}
