// Stand-in for the Telegram client framework's TLObject (the host program); not the real thing.
// Base class of every request and answer; no serialization here.
package org.telegram.tgnet;

public class TLObject {
}
