/*
 * Mutable holder letting a callee set a char the caller reads back.
 */
package com.calrilix.app.lmz.libcore.util;

/**
 * @see MutableByte
 *
 */
public final class MutableChar {
    public MutableChar(char value) {
        this.value = value;
    }

    public char value;
}
