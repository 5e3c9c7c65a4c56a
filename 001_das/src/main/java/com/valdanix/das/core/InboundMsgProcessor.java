package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

public interface InboundMsgProcessor {

    /**
     * Handles a message from a device before it goes on; true passes it on to the cloud.
     */
    boolean processInboundMsg(IMsg msg, boolean hasThrow);
}
