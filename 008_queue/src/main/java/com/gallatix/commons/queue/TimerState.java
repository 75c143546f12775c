package com.gallatix.commons.queue;

/**
 * The state of the timer.
 */
public enum TimerState {
    /**
     * The timer is stopped and will no longer fire.
     */
    STOPPED,
    /**
     * The timer is running and will fire when the timeout has elapsed.
     */
    RUNNING,
    /**
     * The timer is paused and will fire once the timer has been resumed and the timeout has elapsed.
     */
    PAUSED;

}
