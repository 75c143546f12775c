/*
 * Turns test strings into bytes encoded with Constants.UTF8 and back again through new String, so
 * that PersistingQueue tests can store plain String elements.
 */
package com.gallatix.commons.queue;

import com.gallatix.commons.Constants;

import java.io.IOException;

/**
 * Mock for tests
 * 
 */
public class MockElementSerializer implements ElementSerializer<String> {

    @Override
    public String deserializeItem(byte[] data) throws IOException, ClassNotFoundException {
        return new String(data);
    }

    @Override
    public byte[] serializeItem(String element) throws IOException {
        return element.getBytes(Constants.UTF8);
    }

}
