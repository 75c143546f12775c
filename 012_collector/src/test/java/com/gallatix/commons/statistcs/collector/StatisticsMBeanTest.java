package com.gallatix.commons.statistcs.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallatix.commons.jmx.MBeanServerHelper;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class StatisticsMBeanTest {

	@Test
	public void registeredUntilReset() throws Exception {
		StatisticsFactory.getCounter("jmx").increment(3);
		StatisticsFactory.getTimer("jmx");
		StatisticsFactory.getAccumulator("jmx").add(77000);

		final MBeanServer mbs = MBeanServerHelper.getInstance().getMBeanServer();
		final ObjectName counter = new ObjectName("addc:Type=Statistics,SubType=Counter,id=jmx");
		final ObjectName timer = new ObjectName("addc:Type=Statistics,SubType=Timer,id=jmx");
		final ObjectName accumulator = new ObjectName("addc:Type=Statistics,SubType=Accumulator,id=jmx");
		assertEquals(3L, mbs.getAttribute(counter, "Count"));
		assertEquals(0L, mbs.getAttribute(timer, "EventCount"));
		assertEquals("75.0kBytes", mbs.getAttribute(accumulator, "Total"));

		StatisticsFactory.reset();
		assertFalse(mbs.isRegistered(counter));
		assertFalse(mbs.isRegistered(timer));
		assertFalse(mbs.isRegistered(accumulator));
	}
}
