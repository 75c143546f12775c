/*
 * Registers a service whose attribute value is larger than the MTU, then asks for that attribute
 * back and checks the full value arrives intact. The request can only pass if messages too big for
 * a datagram reach the peer some other way.
 */
package com.gallatix.commons.slp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.Assert;
import org.junit.Test;

/**
 * A registration past the MTU goes over TCP, and so does the look-up whose reply overflows.
 */
public class TcpFallbackTest extends AbstractLocateAdvert {

	@Test
	public void registerAndFindPastMtu() throws Exception {
		// Twice the MTU. With the default MTU of 1400 this is 2800 bytes of 'x', too large for one
		// datagram.
		String big = StringUtils.repeat("x", 2 * config.getMTU());
		ServiceURL url = createUrl("athena", 9876, 60, "jmxmp");
		List<ServiceLocationAttribute> attributes = new ArrayList<ServiceLocationAttribute>();
		addAttribute(attributes, "AgentName", big);

		advertiser.register(url, attributes);

		SlpAttributeEnumeration attrs = locator.findAttributes(url, "AgentName");
		Assert.assertTrue(attrs.hasMoreElements());
		Assert.assertEquals(big, attrs.next().getValues().get(0).getValue());
		// Removes the registration so it does not stay behind.
		advertiser.deregister(url);
	}
}
