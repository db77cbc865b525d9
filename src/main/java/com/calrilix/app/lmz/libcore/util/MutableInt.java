/*
 * Mutable holder letting a callee set an int the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableInt {
    public MutableInt(int value) {
        this.value = value;
    }

    public int value;
}
