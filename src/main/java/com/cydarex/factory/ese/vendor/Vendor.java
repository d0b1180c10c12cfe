/*
 * Base for per-vendor checks: subclasses supply the handler through the protected field, and
 * getCPLC passes that handler to ApduUtil.
 */
package com.cydarex.factory.ese.vendor;

import com.cydarex.factory.ese.ApduUtil;
import com.cydarex.factory.ese.protocol.EseProtocolHandler;

public abstract class Vendor {
    protected EseProtocolHandler eseProtocolHandler;

    public abstract String performRestrictedCheck();
    public abstract String getUWBInformation();

    public String getCPLC() {
        return ApduUtil.getCPLC(eseProtocolHandler);
    }
}
