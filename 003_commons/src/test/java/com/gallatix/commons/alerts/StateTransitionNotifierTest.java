package com.gallatix.commons.alerts;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

/**
 * Basic tests for the state transition notifier
 *
 */
public class StateTransitionNotifierTest {
    private static final String SRC_ID = "test.feed";

    /**
     * Check that simple delegation happens correctly
     *
     * @throws java.lang.Exception general
     */
    @Test
    public void testSimple() throws Exception {
        MockNotifier mn = new MockNotifier(SRC_ID);
        // Wraps the mock with the alerts to send on switch-on and switch-off.
        StateTransitionNotifier notifier = new StateTransitionNotifier(mn, new Alert(MockNotifier.startType, new HashSet<String>()),
                new Alert(MockNotifier.stopType, new HashSet<String>()));
        Assert.assertNotNull(notifier);
        // turn it on, which sends startup event
        notifier.switchOn(null);
        // The mock's start/stop count is cumulative, so switching off must bring it to 2.
        Assert.assertEquals(1L, mn.getStartStopCount());
        // turn it off, which sends shut down event
        notifier.switchOff(null);
        Assert.assertEquals(2L, mn.getStartStopCount());
    }

    /**
     * Only a change of state sends an alert: on, on, off, off, on sends ON, OFF, ON
     */
    @Test
    public void testRepeatedSwitches() throws Exception {
        MockNotifier mn = new MockNotifier(SRC_ID);
        Alert on = new Alert(MockNotifier.startType, new HashSet<String>());
        StateTransitionNotifier notifier = new StateTransitionNotifier(mn, on,
                new Alert(MockNotifier.stopType, new HashSet<String>()));
        notifier.switchOn(null);
        notifier.switchOn(null);
        notifier.switchOff(null);
        notifier.switchOff(null);
        notifier.switchOn(null);
        Assert.assertEquals(3L, mn.getStartStopCount());
        Assert.assertSame(on, mn.getLastAlert());
    }
}
