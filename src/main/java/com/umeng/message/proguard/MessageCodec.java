/*
 * Hands an empty byte array to an external routine and returns its output.
 */
package com.umeng.message.proguard;

public class MessageCodec {
    public static byte[] encodeEmptyPayload() {
        // Returns that routine's output without checking it.
        return org.android.agoo.proc.a.a("".getBytes());
    }

}
