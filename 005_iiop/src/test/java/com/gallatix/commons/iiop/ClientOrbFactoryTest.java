/*
 * Exercises ClientOrbFactory, which keeps ORBs under caller-chosen names. An ORB is registered
 * once with createOrb, fetched with getOrb and removed with shutdownOrb. before takes the factory
 * from getInstance and after calls clear on it after every test. Both tests register the name
 * server1 on port 7654, so they depend on that reset.
 */
package com.gallatix.commons.iiop;

import java.util.Properties;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

/**
 * ClientOrbFactoryTest
 *
 */
public class ClientOrbFactoryTest
{
    /**
     * Set before each test from getInstance and cleared after it.
     */
    private ClientOrbFactory factory;

    /**
     * @throws Exception
     */
    @Before
    public void before() throws Exception
    {
        factory = ClientOrbFactory.getInstance();
    }

    /**
     * @throws Exception
     */
    @After
    public void after() throws Exception
    {
        factory.clear();
    }

    /**
     * @throws Exception
     */
    @Test
    public void checkStatics() throws Exception
    {
        // The static accessors are called without registering any named ORB first.
        ORB orb = ClientOrbFactory.getSingleton();
        Assert.assertNotNull(orb);
        Any any = ClientOrbFactory.createAny();
        Assert.assertNotNull(any);
    }

    /**
     * Tests creating and removing ORB's
     *
     * @throws Exception
     */
    @Test
    public void checkCreate() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("OAIAddr", "0.0.0.0");
        props.setProperty("jacorb.implname", "server1");
        props.setProperty("OAPort", "7654");
        // The same Properties object is changed and reused for the second ORB, so each ORB gets
        // its own implname and port and the two can exist side by side.
        ORB orb1 = factory.createOrb("server1", null, props);
        Assert.assertNotNull(orb1);

        props.setProperty("jacorb.implname", "server2");
        props.setProperty("OAPort", "6543");
        ORB orb2 = factory.createOrb("server2", null, props);
        Assert.assertNotNull(orb2);
        // Two creates under different names must give distinct ORB objects, each returned later by
        // getOrb under its own name.
        Assert.assertNotEquals(orb1, orb2);

        Assert.assertEquals(orb1, factory.getOrb("server1"));
        Assert.assertEquals(orb2, factory.getOrb("server2"));

        // The implname and port are changed, yet the create still fails, because the duplicate
        // check is on the name server2 alone; the message points callers to getOrb.
        props.setProperty("jacorb.implname", "server");
        props.setProperty("OAPort", "5432");
        try
        {
            factory.createOrb("server2", null, props);
            Assert.fail("Created orb with same name");
        }
        catch (OrbAlreadyExistsException e)
        {
            Assert.assertEquals("server2 already exists use getOrb() instead", e.getMessage());
        }

        // After shutdown the name is no longer registered, and getOrb answers null for a name it
        // does not hold.
        factory.shutdownOrb("server1");
        Assert.assertNull(factory.getOrb("server1"));
    }

    /**
     * @throws Exception
     */
    @Test
    public void checkShutdown() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("OAIAddr", "0.0.0.0");
        props.setProperty("jacorb.implname", "server1");
        props.setProperty("OAPort", "7654");
        ORB orb = factory.createOrb("server1", null, props);
        Assert.assertNotNull(orb);
        Assert.assertEquals(orb, factory.getOrb("server1"));

        factory.shutdownOrb("server1");
        Assert.assertNull(factory.getOrb("server1"));

        // Clean state; second time should have no affect
        factory.shutdownOrb("server1");
        // A repeated shutdown of an unknown name throws nothing and leaves the lookup at null.
        Assert.assertNull(factory.getOrb("server1"));
    }
}
