/*
 * Exercises GssUpContext against a live ORB whose two initial references, AuthenticationImpl and
 * GssUpProviderImpl, are backed by MockAuthenticator and MockGssUpProvider wrapped in local ties.
 * before() builds a fresh ORB from iiop.properties, installs it in OrbHolder and activates a
 * GoodDayImpl servant under the id "TestObject" in a child POA. after() shuts that ORB down, so no
 * registration carries over between tests. Each test then registers the mocks, constructs a
 * GssUpContext and checks token encoding and decoding through the ORB's Codec, credential checks,
 * authorization, corrupted and oversized input, and the failure raised when the references are
 * absent.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.commons.Constants;
import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.commons.iiop.test.GoodDayImpl;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.sas.security.AuthenticatorLocalTie;
import com.gallatix.sas.security.GssUpProviderLocalTie;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.RandomStringUtils;
import org.ietf.jgss.Oid;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.Policy;
import org.omg.CORBA_2_5.ORB;
import org.omg.GSSUP.InitialContextToken;
import org.omg.IOP.Codec;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ThreadPolicyValue;

/**
 * Test class GssUpContext.
 */
public class GssUpContextTest {

	/**
	 * Its DER encoding is compared with GssUpContext.getMechOIDDer(); it is static and assigned
	 * once in beforeClass because it is the same for every test.
	 */
	private static Oid oid;

	/**
	 * Recreated for every test in before() and also installed in OrbHolder.
	 */
	private ORB orb;
	private POA poa;
	private Servant servant;

	/**
	 * Kept in fields so a test can change mock behaviour after registration, as checkAuthorize
	 * does with setAuthorize.
	 */
	private MockAuthenticator auth;
	private MockGssUpProvider gssUpProv;

	/**
	 * Source of the random bytes used to corrupt encoded tokens in checkBadTokenData.
	 */
	private SecureRandom srand;

	@BeforeClass
	public static void beforeClass() throws Exception {
		// The ORB class property is JVM-wide, which is why afterClass removes it again.
		oid = new Oid("2.23.130.1.1.1");
		System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
	}

	@AfterClass
	public static void afterClass() throws Exception {
		// Removes the JVM-wide ORB class property so later test classes in the same JVM are not
		// forced onto JacORB.
		System.getProperties().remove("org.omg.CORBA.ORBClass");
	}

	@After
	public void after() throws Exception {
		if (null != orb) {
			// Passing true blocks until shutdown has completed, so the next test's ORB starts with
			// no leftover work from this one.
			orb.shutdown(true);
		}
	}

	@Before
	public void before() throws Exception {
		srand = new SecureRandom();

		final Properties props = PropertiesLoader.getInstance().load(
				"classpath:iiop.properties");
		// A new ORB per test means references registered by one test are gone in the next;
		// registering the same name twice on one ORB would otherwise fail.
		orb = (ORB) ORB.init(new String[0], props);
		// Clears whatever OrbHolder held, which may be the ORB shut down by the previous test,
		// before installing this test's ORB.
		OrbHolder.getInstance().reset();
		OrbHolder.getInstance().setOrb(orb);

		final POA rootPOA = POAHelper.narrow(orb
				.resolve_initial_references("RootPOA"));

		// USER_ID with NO_IMPLICIT_ACTIVATION and USE_ACTIVE_OBJECT_MAP_ONLY means the servant is
		// reachable only after explicit activation under a caller-chosen id, which the
		// activate_object_with_id call below does.
		final List<Policy> policyList = new ArrayList<>();
		policyList.add(rootPOA
				.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));
		policyList.add(rootPOA
				.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID));
		policyList
				.add(rootPOA
						.create_implicit_activation_policy(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION));
		policyList.add(rootPOA
				.create_lifespan_policy(LifespanPolicyValue.PERSISTENT));
		policyList
				.add(rootPOA
						.create_request_processing_policy(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY));
		policyList.add(rootPOA
				.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL));
		final Policy[] policies = policyList.toArray(new Policy[] {});

		poa = rootPOA.create_POA("TestPOA", null, policies);

		servant = new GoodDayImpl();

		// The object id "TestObject" is the same target name the mocks are built with and the
		// tests pass around.
		poa.activate_object_with_id("TestObject".getBytes(Constants.UTF8),
				servant);
	}

	@Test
	public void checkCtor() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		// Both references must be registered before GssUpContext uses them; checkMissingInitRefs
		// shows the NO_PERMISSION raised when they are not.
		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);
		// These values match the target name and propagate flag given to MockGssUpProvider above.
		Assert.assertEquals("TestObject", ctxt.getContextTokenTargetName());
		Assert.assertArrayEquals(oid.getDER(), ctxt.getMechOIDDer());
		Assert.assertFalse(ctxt.isPropagateContext());
	}

	@Test
	public void checkGetToken() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		final Codec codec = CodecHelper.getInstance().getCodec(orb);
		Assert.assertNotNull(codec);

		InitialContextToken token = new InitialContextToken(
				"sampleuser".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		// Encodes the token with the Codec; decode below must return the same three byte arrays,
		// so the two methods are checked as inverses.
		final byte[] data = ctxt.createClientContext(codec, token,
				"TestObject");
		Assert.assertNotNull(data);
		Assert.assertTrue(0 < data.length);

		final InitialContextToken tok = ctxt.decode(codec, data);
		Assert.assertArrayEquals(token.username, tok.username);
		Assert.assertArrayEquals(token.password, tok.password);
		Assert.assertArrayEquals(token.target_name, tok.target_name);
	}

	@Test
	public void checkAuthenticate() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		InitialContextToken token = new InitialContextToken(
				"sampleuser".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		// Only the exact triple the mock was built with passes; each following token changes one
		// field at a time (user, then password, then target) and must fail.
		Assert.assertTrue(ctxt.authenticate(token));

		token = new InitialContextToken("gobbledegook".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		Assert.assertFalse(ctxt.authenticate(token));

		token = new InitialContextToken("sampleuser".getBytes(Constants.UTF8),
				"gobbledegook".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		Assert.assertFalse(ctxt.authenticate(token));

		token = new InitialContextToken("sampleuser".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"GobbleDeGook".getBytes(Constants.UTF8));

		Assert.assertFalse(ctxt.authenticate(token));
	}

	@Test
	public void checkAuthorize() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		// The mock grants only when this flag is set and the target id equals its own target, so
		// the second call fails on the target and the third on the flag.
		auth.setAuthorize(true);

		Assert.assertTrue(ctxt.authorize("TestObject", "operation"));
		Assert.assertFalse(ctxt.authorize("GobbleDeeGook", "operation"));

		auth.setAuthorize(false);

		Assert.assertFalse(ctxt.authorize("TestObject", "operation"));
	}

	@Test
	public void checkMissingInitRefs() throws Exception {
		// No initial references are registered here, yet construction still succeeds; the failure
		// only appears when a method needs one of them.
		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		final Codec codec = CodecHelper.getInstance().getCodec(orb);
		Assert.assertNotNull(codec);

		InitialContextToken token = new InitialContextToken(
				"sampleuser".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		try {
			// createClientContext needs GssUpProviderImpl and authenticate needs
			// AuthenticationImpl; each missing one yields NO_PERMISSION naming it.
			ctxt.createClientContext(codec, token, "TestObject");
			Assert.fail();
		} catch (NO_PERMISSION e) {
			Assert.assertEquals("Cannot resolve GssUpProviderImpl",
					e.getMessage());
		}

		try {
			ctxt.authenticate(token);
			Assert.fail();
		} catch (NO_PERMISSION e) {
			Assert.assertEquals("Cannot resolve AuthenticationImpl",
					e.getMessage());
		}
	}

	@Test
	public void checkBadTokenData() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		final Codec codec = CodecHelper.getInstance().getCodec(orb);
		Assert.assertNotNull(codec);

		InitialContextToken token = new InitialContextToken(
				"sampleuser".getBytes(Constants.UTF8),
				"sampleuser".getBytes(Constants.UTF8),
				"TestObject".getBytes(Constants.UTF8));

		byte[] data = ctxt.createClientContext(codec, token, "TestObject");
		Assert.assertNotNull(data);

		// Keeps the first getMechOIDDer().length + 2 bytes and overwrites everything after them
		// with random bytes; for example an 8-byte DER in a 60-byte buffer gives pos 10 and len
		// 50.
		final int pos = ctxt.getMechOIDDer().length + 2;
		final int len = data.length - pos;
		final byte[] ict = new byte[len];
		srand.nextBytes(ict);

		// Works on a copy so the valid encoding in data stays available for the later cases.
		byte[] data2 = Arrays.copyOf(data, data.length);
		System.arraycopy(ict, 0, data2, pos, len);

		InitialContextToken tok = ctxt.decode(codec, data2);
		// decode reports undecodable input by returning null rather than throwing.
		Assert.assertNull(tok);

		data2 = Arrays.copyOf(data, data.length);
		// Second case: every byte is random, the leading prefix included.
		srand.nextBytes(data2);

		tok = ctxt.decode(codec, data2);
		Assert.assertNull(tok);

		// Third case: only the first byte of a valid encoding is changed, and that alone must make
		// decode reject it.
		data[0] = 0x50;

		tok = ctxt.decode(codec, data);
		Assert.assertNull(tok);
	}

	@Test
	public void checkBigTokenData() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		final Codec codec = CodecHelper.getInstance().getCodec(orb);
		Assert.assertNotNull(codec);

		// RandomStringUtils.random draws arbitrary characters, so the UTF-8 arrays can exceed 128
		// bytes and hold multi-byte sequences; the round trip must still preserve them byte for
		// byte.
		final String user = RandomStringUtils.random(128),
				pass = RandomStringUtils.random(128),
				target = RandomStringUtils.random(128);

		InitialContextToken token = new InitialContextToken(
				user.getBytes(Constants.UTF8), pass.getBytes(Constants.UTF8),
				target.getBytes(Constants.UTF8));

		final byte[] data = ctxt
				.createClientContext(codec, token, "TestObject");
		Assert.assertNotNull(data);

		final InitialContextToken tok = ctxt.decode(codec, data);
		Assert.assertNotNull(tok);
		Assert.assertArrayEquals(token.username, tok.username);
		Assert.assertArrayEquals(token.password, tok.password);
		Assert.assertArrayEquals(token.target_name, tok.target_name);
	}

	@Test
	public void checkGinormousTokenData() throws Exception {
		auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
		gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject",
				false);

		orb.register_initial_reference("AuthenticationImpl",
				new AuthenticatorLocalTie(auth));
		orb.register_initial_reference("GssUpProviderImpl",
				new GssUpProviderLocalTie(gssUpProv));

		final GssUpContext ctxt = new GssUpContext();

		Assert.assertNotNull(ctxt);

		final Codec codec = CodecHelper.getInstance().getCodec(orb);
		Assert.assertNotNull(codec);

		// 128 * 100 gives 12800 characters per field, so the encoded token holds at least 38400
		// bytes of credentials, and the round trip must not truncate any of them.
		final String user = RandomStringUtils.random(128 * 100), pass = RandomStringUtils
				.random(128 * 100), target = RandomStringUtils
				.random(128 * 100);

		InitialContextToken token = new InitialContextToken(
				user.getBytes(Constants.UTF8), pass.getBytes(Constants.UTF8),
				target.getBytes(Constants.UTF8));

		final byte[] data = ctxt
				.createClientContext(codec, token, "TestObject");
		Assert.assertNotNull(data);

		final InitialContextToken tok = ctxt.decode(codec, data);
		Assert.assertNotNull(tok);
		Assert.assertArrayEquals(token.username, tok.username);
		Assert.assertArrayEquals(token.password, tok.password);
		Assert.assertArrayEquals(token.target_name, tok.target_name);
	}
}
