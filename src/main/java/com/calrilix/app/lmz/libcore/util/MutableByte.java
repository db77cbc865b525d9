package com.calrilix.app.lmz.libcore.util;

/**
 * A mutable holder used to pass a byte by reference.
 */
public final class MutableByte {
    /**
     * The field is public and non-final so a callee can overwrite it as an out parameter. There is
     * no synchronization.
     */
    public MutableByte(byte value) {
        this.value = value;
    }

    public byte value;
}
