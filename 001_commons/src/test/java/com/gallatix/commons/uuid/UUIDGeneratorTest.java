/*
 * Exercises the shared UUIDGenerator instance by creating binary, packed, dashed and prefixed
 * identifiers and checking their lengths, prefixes and that consecutive values differ. Every test
 * starts from a generator reset in before(). The mac-file tests need a set order of calls: reset,
 * then setMacFile, then getInstance, so the setting is in place before the instance is obtained.
 */
package com.gallatix.commons.uuid;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UUIDGeneratorTest {
	
	private UUIDGenerator uuidGen;
	
	@Before
	public void before() throws Exception {
		// Reset runs before getInstance so each test obtains the instance afresh, the same order
		// the mac-file tests repeat.
		UUIDGenerator.reset();
		uuidGen = UUIDGenerator.getInstance();
	}
	
	@Test
	public void checkBinaryUUID() {
		byte[] uuid = uuidGen.createBinaryUUID();
		Assert.assertEquals(16L, uuid.length);
	}
	
	@Test
	public void checkBinaryUUIDNonRepeatable() {
		byte[] uuid1 = uuidGen.createBinaryUUID();
		
		for (int i = 0; i < 1000; ++i) {
			byte[] uuid2 = uuidGen.createBinaryUUID();	
			Assert.assertNotSame(uuid1, uuid2);
			uuid1 = uuid2;
		}
	}

	@Test
	public void checkPackedUUID() {
		String uuid = uuidGen.createPackedUUID();
		Assert.assertEquals(32L, uuid.length());
	}
	
	@Test
	public void checkPackedUUIDNonRepeatable() {
		String uuid1 = uuidGen.createPackedUUID();
		
		for (int i = 0; i < 1000; ++i) {
			String uuid2 = uuidGen.createPackedUUID();	
			Assert.assertFalse(uuid2, uuid1.equals(uuid2));
			uuid1 = uuid2;
		}
	}
	
	@Test
	public void checkUUID() {
		String uuid = uuidGen.createUUID();
		Assert.assertEquals(36L, uuid.length());
		// With the default setup the dashed form must end in this suffix; the three mac-file tests
		// below assert it is absent.
		Assert.assertTrue(uuid, uuid.endsWith("74d4357dc66a"));
	}
	
	@Test
	public void checkUUIDNoMac() {
		UUIDGenerator.reset();
		UUIDGenerator.setMacFile("classpath:uuid2.properties");
		uuidGen = UUIDGenerator.getInstance();
		String uuid = uuidGen.createUUID();
		Assert.assertEquals(36L, uuid.length());
		Assert.assertFalse(uuid, uuid.endsWith("74d4357dc66a"));
	}
	
	@Test
	public void checkUUIDNoMacFile() {
		UUIDGenerator.reset();
		// A null file must still let createUUID return a full 36-character value.
		UUIDGenerator.setMacFile(null);
		uuidGen = UUIDGenerator.getInstance();
		String uuid = uuidGen.createUUID();
		Assert.assertEquals(36L, uuid.length());
		Assert.assertFalse(uuid, uuid.endsWith("74d4357dc66a"));
	}
	
	@Test
	public void checkUUIDBadMacFile() {
		UUIDGenerator.reset();
		// An unreadable source must not make getInstance or createUUID throw, since any exception
		// fails the test.
		UUIDGenerator.setMacFile("classname:doesnt.exist");
		uuidGen = UUIDGenerator.getInstance();
		String uuid = uuidGen.createUUID();
		Assert.assertEquals(36L, uuid.length());
		Assert.assertFalse(uuid, uuid.endsWith("74d4357dc66a"));
	}
	
	@Test
	public void checkUUIDNonRepeatable() {
		String uuid1 = uuidGen.createUUID();
		
		for (int i = 0; i < 1000; ++i) {
			String uuid2 = uuidGen.createUUID();	
			Assert.assertNotSame(uuid1, uuid2);
			uuid1 = uuid2;
		}
	}
	
	@Test
	public void checkUUIDWithPrefix() {
		byte[] uuid1 = uuidGen.createBinaryUUID();
		String uuid = uuidGen.toText(uuid1, false, "CTX_");
		Assert.assertTrue(uuid.startsWith("CTX_"));
	}
	
	@Test
	public void checkGetOID() {
		byte[] oid = uuidGen.createBinaryOID("CTX_");
		// new String uses the platform default charset, and the prefix bytes must come first in
		// the result.
		String str = new String(oid);
		Assert.assertTrue(str.startsWith("CTX_"));
	}
	
	@Test
	public void checkClock() throws Exception {
		UUIDGenerator gen = UUIDGenerator.getInstance();
		byte[] uuid = gen.createBinaryUUID();
		// Arrays.equals compares contents, so a value repeated by rapid back-to-back calls fails
		// here.
		for (int i = 0; i < 250000; ++i) {
			byte[] nuuid = gen.createBinaryUUID();
			Assert.assertFalse(Arrays.equals(uuid, nuuid));
			uuid = nuuid;
		}
	}
}
