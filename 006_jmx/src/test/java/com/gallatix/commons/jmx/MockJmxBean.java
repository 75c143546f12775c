package com.gallatix.commons.jmx;

public class MockJmxBean extends JmxBeanImpl implements MockJmxBeanMBean {

    /**
     * Create new instance of <code>MockJmxBean</code>.
     */
    public MockJmxBean() {
        // Hands the management interface to the JmxBeanImpl base.
        super(MockJmxBeanMBean.class);
    }

    /* (non-Javadoc)
     * @see com.gallatix.commons.jmx.MockJmxBeanMBean#getValue()
     */
    @Override
    public String getValue() {
        return "Goodbye";
    }

}
