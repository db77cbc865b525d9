/*
 * Mutable holder letting a callee set a boolean the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableBoolean {
    public MutableBoolean(boolean value) {
        this.value = value;
    }

    public boolean value;
}
