/*
 * Runs JUnit tests that start a JacORB ORB from sasiiop.properties, host a GoodDay servant in a
 * POA that carries a SAS policy, and check the SAS client and server interceptors. Each test gets
 * a fresh ORB, POA and servant from before(), and after() shuts that ORB down, so initial
 * references registered by one test are gone in the next. The call tests register a
 * MockAuthenticator and a MockGssUpProvider, call the servant through a stub built from its
 * stringified reference, then read the mocks' counters and flags to see which security steps ran.
 * Two tests only build an interceptor and check its fields.
 */
package com.gallatix.commons.iiop.interceptor;

import com.gallatix.commons.Constants;
import com.gallatix.commons.iiop.OrbHolder;
import com.gallatix.commons.iiop.test.GoodDay;
import com.gallatix.commons.iiop.test.GoodDayHelper;
import com.gallatix.commons.properties.PropertiesLoader;
import com.gallatix.sas.sasPolicy.SASPolicyValues;
import com.gallatix.sas.sasPolicy.SASPolicyValuesHelper;
import com.gallatix.sas.security.AuthenticatorLocalTie;
import com.gallatix.sas.security.GssUpProviderLocalTie;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.Policy;
import org.omg.CORBA_2_5.ORB;
import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.CurrentHelper;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ThreadPolicyValue;

@SuppressWarnings("deprecation")
public class SasInterceptorsTest
{
   /**
    * JUnit 4 makes a new instance for each test method, so these fields only ever hold what this
    * test's before() and test body set.
    */
   private POA         poa;
   private TestObjectImpl servant;
   /**
    * auth and gssUpProv stay null until a call test creates them; the asserts after each call read
    * their counters and flags.
    */
   private MockAuthenticator auth;
   private MockGssUpProvider gssUpProv;
   private ORB         orb;

   @BeforeClass
   public static void beforeClass() throws Exception
   {
      // ORB.init reads this property to pick the ORB class, so it must be set before any before()
      // runs; the cast to the CORBA 2.5 ORB in before() depends on the class chosen here.
      System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
   }

   @AfterClass
   public static void afterClass() throws Exception
   {
      // Removing it lets test classes run later in the same JVM fall back to the default ORB
      // class.
      System.getProperties().remove("org.omg.CORBA.ORBClass");
   }

   @After
   public void after() throws Exception
   {
      // orb is still null if ORB.init in before() threw; shutdown(true) waits for request
      // processing to finish before it returns.
      if (orb != null)
         orb.shutdown(true);
   }

   @Before
   public void before() throws Exception
   {
      final Properties props = PropertiesLoader.getInstance().load("classpath:sasiiop.properties");

      orb = (ORB) ORB.init(new String[0], props);
      // OrbHolder is a singleton shared across tests, so it is reset and pointed at this test's
      // ORB; the previous test's ORB has already been shut down by after().
      OrbHolder.getInstance().reset();
      OrbHolder.getInstance().setOrb(orb);

      final POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      final List<Policy> policyList = new ArrayList<>();

      // USER_ID allows activation under the chosen id below; with NO_IMPLICIT_ACTIVATION,
      // servant_to_reference in the tests works only because that explicit activation has already
      // happened.
      policyList.add(rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));
      policyList.add(rootPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID));
      policyList.add(rootPOA.create_implicit_activation_policy(ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION));
      policyList.add(rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT));
      // Requests are dispatched only to servants in the active object map, so the id activated
      // below is the only object this POA serves.
      policyList.add(rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY));
      policyList.add(rootPOA.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL));

      final Any sasAny = orb.create_any();
      // create_policy takes the policy value as an Any together with its policy type number, so
      // the SASPolicyValues are wrapped in an Any first.
      SASPolicyValuesHelper.insert(sasAny, new SASPolicyValues((short) 64, (short) 64, false));
      // policy type of the SAS policy values
      policyList.add(orb.create_policy(102, sasAny));

      final Policy[] policies = policyList.toArray(new Policy[0]);

      // A null manager makes create_POA create a new POAManager for the child POA.
      poa = rootPOA.create_POA("TestPOA", null, policies);

      servant = new TestObjectImpl(orb);

      // References later obtained from servant_to_reference carry this user id.
      poa.activate_object_with_id("TestObject".getBytes(Constants.UTF8), servant);
   }

   @Test
   public void checkServer() throws Exception
   {
      // Only construction is checked: the 2 passed to the constructor must end up in
      // secContextSlotId, while the 1 is not asserted.
      final Codec codec = CodecHelper.getInstance().getCodec(orb);

      final GssUpContext gssUpContext = new GssUpContext();
      final Current piCurrent = CurrentHelper.narrow(orb.resolve_initial_references("PICurrent"));

      final SASServerInterceptor interceptor = new SASServerInterceptor(codec, piCurrent, 1, 2, gssUpContext);

      Assert.assertNotNull(interceptor);
      Assert.assertNotNull(interceptor.codec);
      Assert.assertSame(codec, interceptor.codec);
      Assert.assertEquals(gssUpContext, interceptor.sasContext);
      Assert.assertEquals(2, interceptor.secContextSlotId);
      Assert.assertEquals("SASServerInterceptor", interceptor.name());
   }

   @Test
   public void checkClient() throws Exception
   {
      final Codec codec = CodecHelper.getInstance().getCodec(orb);
      final GssUpContext gssUpContext = new GssUpContext();

      // Unlike the server interceptor, the client one is built without PICurrent or slot ids.
      final SASClientInterceptor interceptor = new SASClientInterceptor(codec, gssUpContext);

      Assert.assertNotNull(interceptor);
      Assert.assertNotNull(interceptor.codec);
      Assert.assertSame(codec, interceptor.codec);
      Assert.assertEquals(gssUpContext, interceptor.sasContext);
      Assert.assertEquals("SASClientInterceptor", interceptor.name());
   }

   @Test
   public void checkSendReceiveContext() throws Exception
   {
      // The two mocks get matching credentials; checkAuthenticateFail differs only in the
      // provider's second value, which is what makes authentication pass here.
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", false);
      // Both mocks are registered on this test's ORB before the first call is made.
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(true);
      // Converting the reference to a string and back makes the test call the servant through a
      // GoodDay stub built from the IOR rather than on the servant object.
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      final String res = goodDay.hello_simple();
      Assert.assertEquals("Hallo World!", res);
      // One successful call must leave the provider counters at 1 and 2, with both authenticate
      // and authorize having run.
      Assert.assertEquals(1, gssUpProv.getGetICTCount());
      Assert.assertEquals(2, gssUpProv.getIsCPCount());
      Assert.assertTrue(auth.wasAuthenticateCalled());
      Assert.assertTrue(auth.wasAuthorizeCalled());
   }

   @Test
   public void checkPropagateContext() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      // Differs from checkSendReceiveContext only in the provider's last flag being true, which is
      // expected to leave a token for the servant to find.
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", true);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(true);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      final String res = goodDay.hello_simple();
      Assert.assertEquals("Hallo World!", res);
      Assert.assertEquals(1, gssUpProv.getGetICTCount());
      Assert.assertEquals(2, gssUpProv.getIsCPCount());
      Assert.assertTrue(auth.wasAuthenticateCalled());
      Assert.assertTrue(auth.wasAuthorizeCalled());
      // The servant copies the token out of the security context slot in PICurrent, so a non-null
      // value shows the context reached the server side of the call.
      Assert.assertNotNull(servant.getToken());
   }

   @Test
   public void checkAuthoriseFail() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", false);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      // With authorization refused, the call must be rejected before the servant runs, which
      // COMPLETED_NO below confirms.
      auth.setAuthorize(false);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      Assert.assertNotNull(goodDay);

      try
      {
         goodDay.hello_simple();
         Assert.fail();
      }
      catch (final NO_PERMISSION e)
      {
         Assert.assertEquals("Authorization failed.", e.getMessage());
         // Authentication and authorization failures use the same minor code; only the message
         // tells them apart.
         Assert.assertEquals(1245904899, e.minor);
         Assert.assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
      }

      // The counters match the successful call, 1 and 2, because authentication completed before
      // authorization was refused.
      Assert.assertEquals(1, gssUpProv.getGetICTCount());
      Assert.assertEquals(2, gssUpProv.getIsCPCount());
      Assert.assertTrue(auth.wasAuthenticateCalled());
      Assert.assertTrue(auth.wasAuthorizeCalled());
   }

   @Test
   public void checkAuthenticateFail() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      // The provider's second credential differs from the authenticator's, so authentication
      // fails.
      gssUpProv = new MockGssUpProvider("sampleuser", "gobbledegook", "TestObject", false);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(false);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);

      try
      {
         goodDay.hello_simple();
         Assert.fail();
      }
      catch (final NO_PERMISSION e)
      {
         Assert.assertEquals("Authentication failed.", e.getMessage());
         Assert.assertEquals(1245904899, e.minor);
         Assert.assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
      }

      Assert.assertEquals(1, gssUpProv.getGetICTCount());
      // A failed authentication stops earlier: the second counter reads 1 instead of 2, and
      // authorize is never reached.
      Assert.assertEquals(1, gssUpProv.getIsCPCount());
      Assert.assertTrue(auth.wasAuthenticateCalled());
      Assert.assertFalse(auth.wasAuthorizeCalled());
   }

   @Test
   public void checkInvokeNonExist() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", false);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(true);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      // Built-in operations must not trigger SAS checks: every counter stays at 0 and neither
      // authenticator flag is set.
      Assert.assertFalse(goodDay._non_existent());

      Assert.assertEquals(0, gssUpProv.getGetICTCount());
      Assert.assertEquals(0, gssUpProv.getIsCPCount());
      Assert.assertFalse(auth.wasAuthenticateCalled());
      Assert.assertFalse(auth.wasAuthorizeCalled());
   }

   @Test
   public void checkInvokeIsA() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", false);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(true);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      // Same rule as for _non_existent: _is_a must leave every counter at 0.
      Assert.assertTrue(goodDay._is_a(GoodDayHelper.id()));

      Assert.assertEquals(0, gssUpProv.getGetICTCount());
      Assert.assertEquals(0, gssUpProv.getIsCPCount());
      Assert.assertFalse(auth.wasAuthenticateCalled());
      Assert.assertFalse(auth.wasAuthorizeCalled());
   }

   @Test
   public void checkInvokeRelease() throws Exception
   {
      auth = new MockAuthenticator("sampleuser", "sampleuser", "TestObject");
      gssUpProv = new MockGssUpProvider("sampleuser", "sampleuser", "TestObject", false);
      orb.register_initial_reference("AuthenticationImpl", new AuthenticatorLocalTie(auth));
      orb.register_initial_reference("GssUpProviderImpl", new GssUpProviderLocalTie(gssUpProv));
      auth.setAuthorize(true);
      final String ior = poa.servant_to_reference(servant).toString();
      final GoodDay goodDay = GoodDayHelper.narrow(orb.string_to_object(ior));
      Assert.assertNotNull(goodDay);
      // _release only frees the local reference, and the zero counters confirm it caused no
      // authentication.
      goodDay._release();

      Assert.assertEquals(0, gssUpProv.getGetICTCount());
      Assert.assertEquals(0, gssUpProv.getIsCPCount());
      Assert.assertFalse(auth.wasAuthenticateCalled());
      Assert.assertFalse(auth.wasAuthorizeCalled());
   }
}
