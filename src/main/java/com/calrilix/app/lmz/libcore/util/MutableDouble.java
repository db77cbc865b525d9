/*
 * Mutable holder letting a callee set a double the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableDouble {
    public MutableDouble(double value) {
        this.value = value;
    }

    public double value;
}
