/*
 * Checks that PropertiesBuilder adds a property with a non-null value and silently skips one whose
 * value is null.
 */
package com.gallatix.commons.properties;

import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class PropertiesBuilderTest {
	
	@Test
	public void testBasic(){
		String value = "testingString";
		
		PropertiesBuilder builder = new PropertiesBuilder();
		
		builder.addPropertyIfNotNull("testProperty", value);		
		
		Properties properties = builder.getProperties();
		
		// Properties.contains searches the values, not the keys.
		Assert.assertTrue(properties.contains(value));
		
		builder.addPropertyIfNotNull("nullProperty", null);
		
		Assert.assertFalse(properties.containsKey("nullProperty"));
				
		
	}

}
