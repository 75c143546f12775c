package com.gallatix.commons.queue;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Controls a timed task on a bounded notifying queue.  When the timer expires, the queue is emptied
 * and its content is pushed to its listeners and its queue emptied.</p>
 */
public class BoundedNotifyingQueueTimer {

    private static final Logger LOGGER = LoggerFactory.getLogger(BoundedNotifyingQueueTimer.class);

    private final BoundedNotifyingQueue<?> notifyingQueue;
    private final long sendTimerPeriod;
    private BNQTimerTask timerTask;
    /**
     * A daemon timer thread does not keep the JVM alive.
     */
    private Timer timer = new Timer(true);
    private TimerState state;

    /**
     * Constructor.
     *
     * @param notifyingQueue queue to work with
     * @param delay delay for timer in milliseconds
     */
    public BoundedNotifyingQueueTimer(final BoundedNotifyingQueue<?> notifyingQueue, final long delay) {
        this.notifyingQueue = notifyingQueue;
        this.timerTask = new BNQTimerTask(notifyingQueue);
        this.sendTimerPeriod = delay;
        this.state = TimerState.STOPPED;

        LOGGER.info("Created Bounded Notifying Queue timer");
    }

    public void start() {
        if (this.state == TimerState.STOPPED) {
            this.timer.cancel();
            this.timer = new Timer(true);
            scheduleTimerTask();
            this.state = TimerState.RUNNING;

            LOGGER.info("Bounded Notifying Queue timer is started");
        }
    }

    /**
     * Cancels the timer
     */
    public void shutdown() {
        if (this.state != TimerState.STOPPED) {
            // Cancelling the Timer stops its thread and discards every scheduled task.
            this.timer.cancel();
            this.state = TimerState.STOPPED;

            LOGGER.info("Bounded Notifying Queue timer is shut down");
        }
    }

    /**
     * Pauses the timer
     */
    public void pause() {
        if (this.state == TimerState.RUNNING) {
            this.state = TimerState.PAUSED;
            // Only the task is cancelled here. resume() builds a new Timer and a new task.
            this.timerTask.cancel();

            LOGGER.debug("Bounded Notifying Queue timer is paused");
        }
    }

    /**
     * Resumes the timer (if it's been paused)
     */
    public void resume() {
        if (this.state == TimerState.PAUSED) {
            this.timer.cancel();
            this.timer = new Timer(true);
            scheduleTimerTask();
            this.state = TimerState.RUNNING;

            LOGGER.debug("Bounded Notifying Queue timer is resumed");
        }
    }

    public TimerState getState() {
        return this.state;
    }

    private void scheduleTimerTask() {
        // A TimerTask that has been scheduled or cancelled cannot be scheduled again, so a new one
        // is built for every start and resume.
        this.timerTask = new BNQTimerTask(notifyingQueue);
        // The first run comes after one period and then every period after that. For example, with
        // 1000 ms it runs at 1 s, 2 s, 3 s. The period must be positive, or schedule() throws
        // IllegalArgumentException.
        this.timer.schedule(this.timerTask, sendTimerPeriod, sendTimerPeriod);
    }

    /**
     *  Simple task to execute empty on the bounded queue.
     */
    private static class BNQTimerTask extends TimerTask {

        private final BoundedNotifyingQueue<?> eventQueue;
        private static final Logger LOG = LoggerFactory.getLogger(BNQTimerTask.class);

        public BNQTimerTask(final BoundedNotifyingQueue<?> eventQueue) {
            this.eventQueue = eventQueue;
        }

        @Override
        public void run() {
            LOG.debug("Timer is triggering empty on Bounded Notifying Queue");
            // This runs on the timer thread. empty() locks the queue list, so it never interleaves
            // with a put().
            eventQueue.empty();
        }

    }

}
