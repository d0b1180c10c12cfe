/*
 * Abstract transport to an embedded secure element: open, exchange command bytes, close.
 */
package com.cydarex.factory.ese.protocol;

public abstract class EseProtocol {
    public abstract int open();

    public abstract byte[] transceive(byte[] apdu);

    public abstract void close();
}
