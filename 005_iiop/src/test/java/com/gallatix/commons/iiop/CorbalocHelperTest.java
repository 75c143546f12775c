/*
 * Builds a JacORB ORB with a persistent, user-id POA and activates a servant under a fixed object
 * id. It then checks that CorbalocHelper turns the resulting reference into the expected corbaloc
 * URL, once for a plain IIOP configuration and once for an SSLIOP one. Further tests feed plain
 * strings instead: text that is not an IOR, a string that is already a corbaloc URL, and a
 * truncated IOR. beforeClass selects the ORB class before any ORB.init runs, afterClass removes
 * that setting, and after shuts down the ORB if the test created one.
 */
package com.gallatix.commons.iiop;

import com.gallatix.commons.Constants;
import com.gallatix.commons.properties.PropertiesLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jacorb.naming.NamingContextImpl;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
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
 * CorbalocHelperTest
 */
public class CorbalocHelperTest
{
    /**
     * Only the two reference tests assign this; in the string-only tests it stays null.
     */
    private ORB orb;
    private POA poa;
    private Servant servant;

    /**
     * @throws Exception
     */
    @BeforeClass
    public static void beforeClass() throws Exception
    {
        // ORB.init falls back to this system property when the Properties it is given name no ORB
        // class, so every ORB.init below creates a JacORB ORB.
        System.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    }

    /**
     * @throws Exception
     */
    @AfterClass
    public static void afterClass() throws Exception
    {
        // Cleanup
        System.getProperties().remove("org.omg.CORBA.ORBClass");
    }

    /**
     * @throws Exception
     */
    @After
    public void after() throws Exception
    {
        // The null check covers the string tests, which never create an ORB; shutdown(true) waits
        // until the ORB has finished shutting down.
        if (orb != null)
        {
            // Cleanup
            orb.shutdown(true);
        }
    }

    /**
     * @throws Exception
     */
    @Test
    public void checkCorbaloc() throws Exception
    {
        // The expected URL below hard-codes port 6666 and the path segment TestApp, so it holds
        // only if the ORB built from iiop.properties listens on 6666 and uses TestApp as its
        // implementation name.
        Properties props = PropertiesLoader.getInstance().load("classpath:iiop.properties");
        orb = ORB.init(new String[0], props);
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

        // Specify the POA policies
        List<Policy> policyList = new ArrayList<Policy>();
        // USER_ID lets the test choose the object id, so the last path segment is the fixed text
        // TestObject.
        policyList.add(rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));
        policyList.add(rootPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID));
        policyList.add(rootPOA.create_implicit_activation_policy(
                                    ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION));
        // A PERSISTENT lifespan gives an object key made of the implementation name, the POA name
        // and the id, which produces the readable path TestApp/TestPOA/TestObject.
        policyList.add(rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT));
        // With USE_ACTIVE_OBJECT_MAP_ONLY and NO_IMPLICIT_ACTIVATION, the servant has to be
        // activated explicitly before servant_to_reference can find it.
        policyList.add(rootPOA.create_request_processing_policy(
                                    RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY));
        policyList.add(rootPOA.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL));
        Policy[] policies = policyList.toArray(new Policy[0]);

        poa = rootPOA.create_POA("TestPOA", null, policies);
        byte[] oid = "TestObject".getBytes(Constants.UTF8);
        // NamingContextImpl serves only as a ready-made servant; its interface plays no part in
        // the URL that is checked.
        servant = new NamingContextImpl();
        poa.activate_object_with_id(oid, servant);
        org.omg.CORBA.Object objectRef = poa.servant_to_reference(servant);

        // The host is Constants.localHostFullName because the URL is rendered below with the fqdn
        // host format.
        StringBuilder sb = new StringBuilder();
        // corbaloc:iiop:1.2@myhost.example:6666/TestApp/TestPOA/TestObject
        sb.append("corbaloc:iiop:1.2@").append(Constants.localHostFullName).append(":6666/TestApp/TestPOA/TestObject");

        CorbalocHelper helper = CorbalocHelper.getInstance();
        Assert.assertNotNull(helper);
        // toExternalForm with HostFormat.fqdn writes the host as a fully qualified name, so both
        // sides use the same host spelling.
        Assert.assertEquals(sb.toString(),
        helper.getCorbaloc(orb, objectRef).toExternalForm(CorbalocURL.HostFormat.fqdn));
    }

    /**
     * @throws Exception
     */
    @Test
    public void checkSslCorbaloc() throws Exception
    {
        // The steps are the same as the IIOP test; only the properties file changes, and the
        // expected scheme becomes ssliop.
        Properties props = PropertiesLoader.getInstance().load("classpath:ssliop.properties");
        orb = ORB.init(new String[0], props);
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

        // Specify the POA policies
        List<Policy> policyList = new ArrayList<Policy>();
        policyList.add(rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID));
        policyList.add(rootPOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.UNIQUE_ID));
        policyList.add(rootPOA.create_implicit_activation_policy(
                                    ImplicitActivationPolicyValue.NO_IMPLICIT_ACTIVATION));
        policyList.add(rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT));
        policyList.add(rootPOA.create_request_processing_policy(
                                    RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY));
        policyList.add(rootPOA.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL));
        Policy[] policies = policyList.toArray(new Policy[0]);

        poa = rootPOA.create_POA("TestPOA", null, policies);
        byte[] oid = "TestObject".getBytes(Constants.UTF8);
        servant = new NamingContextImpl();
        poa.activate_object_with_id(oid, servant);
        org.omg.CORBA.Object objectRef = poa.servant_to_reference(servant);

        StringBuilder sb = new StringBuilder();
        // corbaloc:ssliop:1.2@myhost.example:6666/TestApp/TestPOA/TestObject
        sb.append("corbaloc:ssliop:1.2@").append(Constants.localHostFullName).append(":6666/TestApp/TestPOA/TestObject");

        CorbalocHelper helper = CorbalocHelper.getInstance();
        Assert.assertNotNull(helper);
        Assert.assertEquals(sb.toString(),
        helper.getCorbaloc(orb, objectRef).toExternalForm(CorbalocURL.HostFormat.fqdn));
    }

    @Test
    public void checkStringNotIOR() throws Exception
    {
        // The text has neither an IOR: prefix nor a corbaloc: prefix, so getCorbaloc rejects it
        // with IllegalArgumentException.
        String ior = "gobbledegook:ksudhfksbskbv";

        try
        {
            CorbalocHelper.getInstance().getCorbaloc(ior);
            Assert.fail();
        }
        catch (IllegalArgumentException e)
        {
            Assert.assertEquals("Input must be an CORBA IOR String", e.getMessage());
        }
    }

    @Test
    public void checkStringIsCorbaloc() throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // corbaloc:ssliop:1.2@myhost.example:6666/TestApp/TestPOA/TestObject
        sb.append("corbaloc:ssliop:1.2@").append(Constants.localHostFullName).append(":6666/TestApp/TestPOA/TestObject");
        String ior = sb.toString();
        // A corbaloc string is accepted as it is rather than rejected, and the result must render
        // the same as a CorbalocURL parsed straight from the same text.
        CorbalocURL ref = new CorbalocURL(ior);
        CorbalocURL url = CorbalocHelper.getInstance().getCorbaloc(ior);
        Assert.assertEquals(ref.toExternalForm(CorbalocURL.HostFormat.fqdn),
                            url.toExternalForm(CorbalocURL.HostFormat.fqdn));
    }

    @Test
    public void checkBadIOR() throws Exception
    {
        // The text after IOR: has an odd number of characters, so parsing fails. The BAD_PARAM
        // from the ORB reaches the caller without being wrapped.
        String ior = "IOR:000000000000002B49444C3A6F6D672E6F72672F436F734E616D696E672F4E616D696";

        try
        {
            CorbalocHelper.getInstance().getCorbaloc(ior);
            Assert.fail();
        }
        catch (BAD_PARAM e)
        {
            Assert.assertEquals("Odd number of characters within object reference", e.getMessage());
        }
    }

}
