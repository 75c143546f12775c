/*
 * Keeps four running counts for a persisting queue and shows them over JMX and as a translated
 * text report. PersistingQueue calls the item methods as elements are offered, dropped, written to
 * or read back from the store. Every counter method and getter is synchronized on this instance,
 * so all counts share one lock. getDescription supplies the text shown for the MBean and each
 * attribute.
 */
package com.gallatix.commons.queue;

import com.gallatix.commons.Constants;
import com.gallatix.commons.i18n.I18nTextFactory;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Default persisting queue statistics, exposed as a standard MBean.
 */
public class DefaultPersistingQueueStatistics<T> extends StandardMBean implements PersistingQueueStatistics<T>,
        IMbQueueStats {

    /**
     * Read once per instance, so the report uses the platform's line ending.
     */
    protected final String LINE_SEPARATOR = System.getProperty("line.separator");

    private long elementsCreated;
    /**
     * Counts itemWrittenToPersistence calls, despite its name.
     */
    private long elementsDroppped;
    /**
     * Counts itemReadFromPersistence calls, despite its name.
     */
    private long elementsEnqueued;
    private long elementsDequeued;
    private final ObjectName objectName;

    /**
     * Constructor.
     */
    public DefaultPersistingQueueStatistics(final ObjectName objectName) {
        // Only the getters of IMbQueueStats become MBean attributes; false registers it as a plain
        // standard MBean, not an MXBean.
        super(IMbQueueStats.class, false);
        this.objectName = objectName;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#itemCreated(java.lang.Object)
     */
    @Override
    public synchronized void itemCreated(final T element) {
        // ++ on a long is not atomic, so the synchronized modifier keeps concurrent puts and polls
        // from losing counts.
        this.elementsCreated++;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#itemDropped(java.lang.Object)
     */
    @Override
    public synchronized void itemDropped(final T element) {
        this.elementsDroppped++;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#itemReadFromPersistence(java.lang.Object)
     */
    @Override
    public synchronized void itemReadFromPersistence(final T element) {
        this.elementsDequeued++;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#itemWrittenToPersistence(java.lang.Object)
     */
    @Override
    public synchronized void itemWrittenToPersistence(final T element) {
        this.elementsEnqueued++;
    }

    /**
     * @see com.gallatix.commons.queue.IMbQueueStats#getItemsCreated()
     */
    @Override
    public synchronized long getItemsCreated() {
        // Synchronized so a reader sees the latest count written under the same lock.
        return this.elementsCreated;
    }

    /**
     * @see com.gallatix.commons.queue.IMbQueueStats#getItemsDropped()
     */
    @Override
    public synchronized long getItemsDropped() {
        return this.elementsDroppped;
    }

    /**
     * @see com.gallatix.commons.queue.IMbQueueStats#getItemsReadFromPersistence()
     */
    @Override
    public synchronized long getItemsReadFromPersistence() {
        return this.elementsDequeued;
    }

    /**
     * @see com.gallatix.commons.queue.IMbQueueStats#getItemsWrittenToPersistence()
     */
    @Override
    public synchronized long getItemsWrittenToPersistence() {
        return this.elementsEnqueued;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#getObjectName()
     */
    @Override
    public ObjectName getObjectName() {
        return objectName;
    }

    /**
     * @see com.gallatix.commons.queue.PersistingQueueStatistics#getQueueStatistics()
     */
    @Override
    public synchronized String getQueueStatistics() {
        // The getters below lock the same monitor again, which Java allows, so all four values
        // come from one consistent moment. For example, with 5 created and 1 dropped, the report
        // is a title line, then the received label with 5, the dropped label with 1, and so on.
        // Each line ends with the line separator.
        StringBuffer sb = new StringBuffer(
                I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.PQ_STATS_TITLE))
                        .append(this.LINE_SEPARATOR);
        sb.append(
                I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.PQ_STATS_RECEIVED))
                        .append(getItemsCreated()).append(this.LINE_SEPARATOR);
        sb.append(
                I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.PQ_STATS_DROPPED))
                        .append(getItemsDropped()).append(this.LINE_SEPARATOR);
        // The enqueued line shows items written to persistence, not items put in memory.
        sb.append(
                I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.PQ_STATS_ENQUEUED))
                        .append(getItemsWrittenToPersistence()).append(this.LINE_SEPARATOR);
        sb.append(
                I18nTextFactory.getTranslator("com.gallatix.commons.Messages").translate(Constants.PQ_STATS_DEQUEUED))
                        .append(getItemsReadFromPersistence()).append(this.LINE_SEPARATOR);
        return sb.toString();
    }

    /**
     * @see javax.management.StandardMBean#getDescription(javax.management.MBeanInfo)
     */
    @Override
    protected String getDescription(final MBeanInfo info) {
        // Description of the whole MBean, as shown by a JMX console.
        return "Persistent queue statistics";
    }

    /**
     * @see javax.management.StandardMBean#getDescription(javax.management.MBeanAttributeInfo)
     */
    @Override
    protected String getDescription(final MBeanAttributeInfo info) {
        // JMX names each attribute after its getter without "get", so getItemsCreated appears as
        // ItemsCreated.
        String attribute = info.getName();
        if ("ItemsCreated".equals(attribute)) {
            return "The number of items put to the queue";
        } else if ("ItemsDropped".equals(attribute)) {
            return "The number of elements dropped from the queue";
        } else if ("ItemsReadFromPersistence".equals(attribute)) {
            return "The number of items read from persistence";
        } else if ("ItemsWrittenToPersistence".equals(attribute)) {
            return "The number of items written to persistence";
        }
        // Any attribute not matched above keeps the default description.
        return super.getDescription(info);
    }

}
