/*
 * Mutable Java mirror of the fields of the C struct flock.
 */
package com.calrilix.app.lmz.libcore.io;

/**
 * struct flock
 */
public final class StructFlock {
    public short l_type;
    public short l_whence;
    public long l_start;
    public long l_len;
    public int l_pid;
}
