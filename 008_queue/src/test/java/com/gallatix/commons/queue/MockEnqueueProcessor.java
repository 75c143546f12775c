/*
 * Appends a fixed suffix to each element before it is queued; with "-boggle", the element "Silly"
 * becomes "Silly-boggle".
 */
package com.gallatix.commons.queue;

public class MockEnqueueProcessor implements EnqueueProcessor<String> {

    private final String suffix;

    public MockEnqueueProcessor(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public String preProcess(String element) {
        return element + suffix;
    }

}
