/*
 * Mutable holder letting a callee set a float the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableFloat {
    public MutableFloat(float value) {
        this.value = value;
    }

    public float value;
}
