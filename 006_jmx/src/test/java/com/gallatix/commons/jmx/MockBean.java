package com.gallatix.commons.jmx;

/**
 * Standard MBean: its interface follows the JMX naming rule of class name plus MBean.
 */
public class MockBean implements MockBeanMBean {

    /**
     * Create new instance of <code>MockBean</code>.
     */
    public MockBean() {
    }

    /* (non-Javadoc)
     * @see com.gallatix.commons.jmx.MockBeanMBean#getValue()
     */
    @Override
    public String getValue() {
        return "Hallo";
    }

}
