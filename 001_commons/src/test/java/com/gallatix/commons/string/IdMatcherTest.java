/*
 * Fixes which strings IdMatcher accepts. Every passing case starts with a letter and goes on with
 * letters, underscores or hyphens. Strings that are empty, start with an underscore, hyphen,
 * digit, bracket or ñ are rejected.
 */
package com.gallatix.commons.string;

import org.junit.Assert;
import org.junit.Test;

public class IdMatcherTest {

	@Test
	public void checkMustFail() throws Exception{
		// A lone letter fails while "lk" passes, so two characters are the shortest accepted here.
		Assert.assertFalse(IdMatcher.getInstance().matches("a"));
		Assert.assertFalse(IdMatcher.getInstance().matches("_tr_Po"));
		Assert.assertFalse(IdMatcher.getInstance().matches("-tr_Po"));
		Assert.assertFalse(IdMatcher.getInstance().matches(""));
		Assert.assertFalse(IdMatcher.getInstance().matches("ñlk"));
		Assert.assertFalse(IdMatcher.getInstance().matches("9tyRR"));
		Assert.assertFalse(IdMatcher.getInstance().matches("(9tyRR)"));
		Assert.assertFalse(IdMatcher.getInstance().matches("{9tyRR}"));
		Assert.assertFalse(IdMatcher.getInstance().matches("[9tyRR]"));
	}

	@Test
	public void checkMustPass() throws Exception{
		Assert.assertTrue(IdMatcher.getInstance().matches("tr_Po"));
		Assert.assertTrue(IdMatcher.getInstance().matches("tr_Po"));
		Assert.assertTrue(IdMatcher.getInstance().matches("lk"));
		Assert.assertTrue(IdMatcher.getInstance().matches("tyRR"));
		Assert.assertTrue(IdMatcher.getInstance().matches("t_____yR-_-_-_-_-R"));		
	}
}
