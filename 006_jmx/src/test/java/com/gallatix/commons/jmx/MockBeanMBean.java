/*
 * Standard-MBean interface for MockBean, exposing one read-only attribute.
 */
package com.gallatix.commons.jmx;

public interface MockBeanMBean {

    public String getValue();

}
