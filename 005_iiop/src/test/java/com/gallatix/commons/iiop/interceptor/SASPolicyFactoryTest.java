/*
 * Checks that SASPolicyFactory and SASPolicyImpl turn an Any carrying SASPolicyValues into a
 * policy exposing the same targetRequires, targetSupports and stateful values, and that the
 * factory rejects an unknown policy type with PolicyError. Each test gets a fresh JacORB instance
 * built from iiop.properties. The ORB class is forced through a system property set once per class
 * and removed afterwards so other test classes are unaffected.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.sas.sasPolicy.SASPolicyValues;
import com.gallatix.sas.sasPolicy.SASPolicyValuesHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;

public class SASPolicyFactoryTest {

	private ORB orb;

	@BeforeClass
	public static void beforeClass() throws Exception {
		System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
	}

	@AfterClass
	public static void afterClass() throws Exception {
		System.getProperties().remove("org.omg.CORBA.ORBClass");
	}

	@After
	public void after() throws Exception {
		if (null != orb) {
			orb.shutdown(true);
		}
	}

	@Before
	public void before() throws Exception {
		orb = ORB.init(new String[0], PropertiesLoader.getInstance()
				.load("classpath:iiop.properties"));
	}

	@Test
	public void checkFactoryCtor() throws Exception {
		final SASPolicyFactory factory = new SASPolicyFactory();

		final Any any = orb.create_any();
		final SASPolicyValues sasPolicy = new SASPolicyValues((short) 0,
				(short) 0, false);
		SASPolicyValuesHelper.insert(any, sasPolicy);

		// Type 102 is accepted here, unlike 666 in checkWrongType; the result is cast to
		// SASPolicyImpl to read the stored values back.
		final Policy policy = factory.create_policy(102, any);

		Assert.assertNotNull(policy);
		Assert.assertEquals(0,
				((SASPolicyImpl) policy).value().targetRequires);
		Assert.assertEquals(0,
				((SASPolicyImpl) policy).value().targetSupports);
		Assert.assertFalse(((SASPolicyImpl) policy).value().stateful);
	}

	@Test
	public void checkImplCtor() throws Exception {
		final Any any = orb.create_any();
		final SASPolicyValues sasPolicy = new SASPolicyValues((short) 0,
				(short) 0, false);
		SASPolicyValuesHelper.insert(any, sasPolicy);

		// Builds the policy straight from the Any, with no policy type involved, so only the
		// extraction of the values is tested.
		final SASPolicyImpl policy = new SASPolicyImpl(any);

		Assert.assertNotNull(policy);
		Assert.assertEquals(sasPolicy.targetRequires, policy.value().targetRequires);
		Assert.assertEquals(sasPolicy.targetSupports, policy.value().targetSupports);
		Assert.assertFalse(policy.value().stateful);
	}

	@Test
	public void checkWrongType() throws Exception {
		final SASPolicyFactory factory = new SASPolicyFactory();

		final Any any = orb.create_any();
		final SASPolicyValues sasPolicy = new SASPolicyValues((short) 0,
				(short) 0, false);
		SASPolicyValuesHelper.insert(any, sasPolicy);

		try {
			// An unsupported type must raise PolicyError rather than return a policy, so reaching
			// Assert.fail() means the check is missing.
			factory.create_policy(666, any);
			Assert.fail();
		} catch (PolicyError e) {
			Assert.assertNotNull(e);
		}
	}

}
