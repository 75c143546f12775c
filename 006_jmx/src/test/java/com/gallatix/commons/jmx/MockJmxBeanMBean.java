/*
 * Interface MockJmxBean passes to JmxBeanImpl, exposing one read-only attribute.
 */
package com.gallatix.commons.jmx;

public interface MockJmxBeanMBean {

    public String getValue();

}
