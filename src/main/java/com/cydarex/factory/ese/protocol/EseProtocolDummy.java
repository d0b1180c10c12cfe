/*
 * Placeholder transport that always fails: open returns -2, transceive returns null and close does
 * nothing.
 */
package com.cydarex.factory.ese.protocol;

public class EseProtocolDummy extends EseProtocol {
    @Override
    public int open() {
        return -2;
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return null;
    }

    @Override
    public void close() {

    }
}
