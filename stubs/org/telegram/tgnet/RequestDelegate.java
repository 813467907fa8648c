// Stand-in for the Telegram client framework's RequestDelegate (the host program); not the real thing.
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
