/*
 * Tests check SNMPNotifier, built from an SNMPConfig that createConfig assembles out of
 * alert.snmp.* properties. The constructor tests read the target back for versions 0 and 1 and
 * check that a null var binds builder is rejected. The send tests start a TrapListener on UDP port
 * 4162 and poll it until the trap shows up in its v1 or v2 list. checkSendFail uses PowerMock so
 * the notifier's Snmp is a mock whose send throws. The context and tlistener fields carry that
 * state, and after() releases both so the next test can bind port 4162 again.
 */
package com.gallatix.commons.alerts;

import com.gallatix.commons.Constants;
import com.gallatix.commons.alerts.configuration.SNMPConfig;
import com.gallatix.commons.alerts.snmp.DefaultSNMPVarBindsBuilder;
import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.test.AssertWaiter;
import com.gallatix.test.Asserter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;

/**
 * SNMP Notifier test suite
 *
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore({"javax.management.*"})
public class SNMPNotifierTest {
    // Passed as the application id and expected back unchanged from getApplicationId.
    private static final String SRC_ID = "test.feed";
    // Set only by checkSendFail, to the mock that stands in for every Snmp the notifier
    // constructs.
    private Snmp context;
    // Package-private so the anonymous Asserter classes in the send tests can read the received
    // PDUs.
    TrapListener tlistener;

    /**
     * Reset test state
     *
     * @throws java.lang.Exception general
     */
    @After
    public void after() throws Exception {
        // reset the mocked out objects
        if (null != context) {
            // Clears the stubbed throwing send so it cannot carry over into later tests.
            Mockito.reset(context);
            context = null;
        }
        // reset the trap listener
        if (null != tlistener) {
            // Closes the listener's Snmp session and thread pool; otherwise the next test's
            // TrapListener(4162) would find the port still bound.
            tlistener.stop();
            tlistener = null;
        }
    }

    /**
     * Check that ctor and accessors work for version 1 SNMP
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkCtorsSnmpV1() throws Exception {
        // A version of 0 in the config is expected to give a target whose version is 0, which is
        // snmp4j's SnmpConstants.version1.
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("Security", Constants.localHostFullName, 666, Level.WARN, 0), new DefaultSNMPVarBindsBuilder());
        Assert.assertEquals(SRC_ID, notifier.getApplicationId());
        Assert.assertEquals(Level.WARN, notifier.getThreshold());
        Assert.assertNotNull(notifier.getContext());
        // Port 666 goes into the properties as a string and must come back as the UDP port of the
        // target address.
        Assert.assertEquals(666L, ((UdpAddress) notifier.getTarget().getAddress()).getPort());
        Assert.assertEquals("Security", notifier.getTarget().getCommunity().toString());
        // The host is resolved to an address, so this passes only if the local host's canonical
        // name equals Constants.localHostFullName.
        Assert.assertEquals(Constants.localHostFullName, ((UdpAddress) notifier.getTarget().getAddress()).getInetAddress().getCanonicalHostName());
        Assert.assertEquals(0L, notifier.getTarget().getVersion());
    }

    /**
     * Check that ctor and accessors work for version 2 SNMP
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkCtorsSnmpV2() throws Exception {
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("Security", Constants.localHostFullName, 666, Level.WARN, 1), new DefaultSNMPVarBindsBuilder());
        Assert.assertEquals(SRC_ID, notifier.getApplicationId());
        Assert.assertEquals(Level.WARN, notifier.getThreshold());
        Assert.assertNotNull(notifier.getContext());
        Assert.assertEquals(666L, ((UdpAddress) notifier.getTarget().getAddress()).getPort());
        Assert.assertEquals("Security", notifier.getTarget().getCommunity().toString());
        Assert.assertEquals(Constants.localHostFullName, ((UdpAddress) notifier.getTarget().getAddress()).getInetAddress().getCanonicalHostName());
        // Version 1 in the config maps to snmp4j's SnmpConstants.version2c, whose value is 1.
        Assert.assertEquals(1L, notifier.getTarget().getVersion());
    }

    /**
     * Check that ctor fails with a null var binds builder
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkBadCtors() throws Exception {
        try {
            // All the other arguments are valid, so only the null builder can make the constructor
            // throw; the exact message is checked.
            new SNMPNotifier(SRC_ID, createConfig("public", "localHost", 162, Level.WARN, 0), null);
            Assert.fail("Accepted empty var binds builder");
        } catch (NotificationException ok) {
            Assert.assertEquals("The SNMPVarBindsBuilder cannot be null", ok.getMessage());
        }
    }

    /**
     * Check the notify method works for v1
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkSend() throws Exception {
        // Started before the notifier sends, on the same port that the config names, so the trap
        // has a receiver.
        tlistener = new TrapListener(4162);
        // The threshold is INFO and the alert is WARN, and the test expects the trap to be sent.
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("Security", "localHost", 4162, Level.INFO, 0), new DefaultSNMPVarBindsBuilder());
        Set<String> sourceIds = new HashSet();
        sourceIds.add("test");
        final Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
        // A return of 0 is what the test expects for a send that succeeds; null is passed as the
        // second argument.
        Assert.assertEquals(0L, notifier.notifyAlert(alert, null));
        // Traps arrive over UDP on the listener's dispatch threads, so the counts are retried
        // through AssertWaiter rather than checked once.
        AssertWaiter.retryAssert(10, 40, new Asserter() {
            public void test() throws Exception {
                // A version 0 notifier should produce a PDUv1, which TrapListener files only in
                // its v1 list.
                Assert.assertEquals(1L, tlistener.getTrapV1Pdus().size());
                Assert.assertEquals(0L, tlistener.getTrapV2Pdus().size());
            }
        });
    }

    /**
     * Check the notify method works for v2
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkSend2() throws Exception {
        tlistener = new TrapListener(4162);
        // Uses the numeric local address instead of a host name, with version 1 and a WARN
        // threshold.
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("Security", Constants.localHostIp, 4162, Level.WARN, 1), new DefaultSNMPVarBindsBuilder());
        Set<String> sourceIds = new HashSet();
        sourceIds.add("test");
        final Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.ERROR), sourceIds);
        Assert.assertEquals(0L, notifier.notifyAlert(alert, null));
        AssertWaiter.retryAssert(10, 40, new Asserter() {
            public void test() throws Exception {
                Assert.assertEquals(0L, tlistener.getTrapV1Pdus().size());
                // A v2c trap arrives as a plain PDU, so it lands in the v2 list and the v1 list
                // stays empty.
                Assert.assertEquals(1L, tlistener.getTrapV2Pdus().size());
            }
        });
    }

    /**
     * Check the uptime of a trap counts hundredths of a second since the notifier was built
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void checkSendUptime() throws Exception {
        tlistener = new TrapListener(4162);
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("Security", "localHost", 4162, Level.WARN, 1), new DefaultSNMPVarBindsBuilder());
        // Waits one second after construction, so the uptime reported in the trap should already
        // be at least 100 hundredths of a second.
        Thread.sleep(1000);
        Set<String> sourceIds = new HashSet();
        sourceIds.add("test");
        Assert.assertEquals(0L, notifier.notifyAlert(new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.ERROR), sourceIds), null));
        AssertWaiter.retryAssert(10, 40, new Asserter() {
            public void test() throws Exception {
                Assert.assertEquals(1L, tlistener.getTrapV2Pdus().size());
                // The sysUpTime variable binding holds TimeTicks, counted in hundredths of a
                // second.
                long ticks = ((TimeTicks) tlistener.getTrapV2Pdus().get(0).getVariable(SnmpConstants.sysUpTime)).getValue();
                // The 1000 ms sleep sets the floor of 100 ticks, and the bound of 500 ticks (5 s)
                // leaves room for sending and retries.
                Assert.assertTrue("uptime " + ticks, ticks >= 100 && ticks < 500);
            }
        });
    }

    /**
     * Check the mocked notify method works as expected
     * returning 1 when encountering IOException
     *
     * @throws java.lang.Exception general
     */
    @PrepareForTest({SNMPNotifier.class, Snmp.class})
    @PowerMockIgnore({"com.gallatix.commons.i18n.*"})
    @Test
    public void checkSendFail() throws Exception {
        context = PowerMockito.mock(Snmp.class);
        // whenNew, together with @PrepareForTest on SNMPNotifier, makes any new Snmp(...) inside
        // the notifier return this mock.
        PowerMockito.whenNew(Snmp.class).withAnyArguments().thenReturn(context);
        // Every send on the mock throws, whatever PDU and target it is given.
        PowerMockito.doThrow(new IOException("Forced for test")).when(context).send(Matchers.any(PDU.class), Matchers.any(Target.class));

        // No listener is needed on port 666 because the mocked send never reaches the network.
        SNMPNotifier notifier = new SNMPNotifier(SRC_ID, createConfig("public", Constants.localHostFullName, 666, Level.INFO, 0), new DefaultSNMPVarBindsBuilder());
        notifier.getTransport().close();
        Set<String> sourceIds = new HashSet();
        sourceIds.add("test");
        final Alert alert = new Alert(new AlertType(Constants.NULL_OBJ_TO_BUFFER, Level.WARN), sourceIds);
        // The IOException from send is expected to come back as a return value of 1, not as a
        // thrown exception.
        Assert.assertEquals(1L, notifier.notifyAlert(alert, null));
    }

    //make an SNMPConfig with the passed or default properties
    private SNMPConfig createConfig(String community, String host, int port, Level thresh, int version) {
        // Keys are the alert.snmp.* names that SNMPConfig reads; the version and port are
        // converted to strings.
        Properties props = new Properties();
        props.setProperty("alert.snmp.enabled", "true");
        props.setProperty("alert.snmp.version", String.valueOf(version));
        // A blank community or host leaves its key out instead of setting it to an empty value.
        if (StringUtils.isNotBlank(community)) {
            props.setProperty("alert.snmp.community", community);
        }
        if (StringUtils.isNotBlank(host)) {
            props.setProperty("alert.snmp.receiver.host", host);
        }
        props.setProperty("alert.snmp.receiver.port", String.valueOf(port));
        // The threshold is stored by enum name, for example WARN.
        props.setProperty("alert.snmp.threshold", thresh.name());
        // The parser and checker share one errors set, but this helper never inspects it, so
        // configuration problems do not fail here.
        Set<String> errors = new HashSet<String>();
        PropertiesParser parser = new PropertiesParser(props, errors);
        PasswordChecker checker = new PasswordChecker(props, errors);
        return new SNMPConfig(parser, checker);
    }
}
