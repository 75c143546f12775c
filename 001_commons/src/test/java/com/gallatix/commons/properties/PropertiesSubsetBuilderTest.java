/*
 * Checks that PropertiesSubsetBuilder picks out properties by key prefix from a set loaded from
 * test.properties on the classpath.
 */
package com.gallatix.commons.properties;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PropertiesSubsetBuilderTest {
	
	private Properties props;
	
	/**
	 * Runs before each test, so every test gets a freshly loaded Properties instance.
	 */
	@Before
	public void before() throws Exception {
		String testPath = "classpath:test.properties";
		
		this.props = PropertiesLoader.getInstance().load(testPath);
		
	}
	
	@Test
	public void checkSubset() throws Exception {
		
		// The expected keys carry no "pref." at the front, and whats.it and the some.thing keys
		// must be left out of the result.
		Properties subset = PropertiesSubsetBuilder.getInstance().buildPropertiesByPrefix(this.props, "pref.");
		
		Assert.assertTrue(subset.containsKey("prop.one") );
		Assert.assertTrue(subset.containsKey("prop.two") );
		Assert.assertTrue(subset.containsKey("prop.three") );
		Assert.assertTrue(subset.containsKey("prop.four") );
		Assert.assertTrue(subset.containsKey("prop.five") );
		
		Assert.assertFalse(subset.containsKey("whats.it"));
		Assert.assertFalse(subset.containsKey("some.thing") );
		Assert.assertFalse(subset.containsKey("some.thing.else") );
		
	}

}
