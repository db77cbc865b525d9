/*
 * Mutable holder letting a callee set a short the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableShort {
    public MutableShort(short value) {
        this.value = value;
    }

    public short value;
}
