/*
 * Mutable holder letting a callee set a long the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableLong {
    public MutableLong(long value) {
        this.value = value;
    }

    public long value;
}
