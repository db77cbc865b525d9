package com.calrilix.app.lmz.libcore.io;

import java.io.FileDescriptor;

/**
 * struct pollfd
 */
public final class StructPollfd {
    /**
     * The file descriptor.
     */
    public FileDescriptor fd;
    
    /**
     * Bits the caller asks poll to watch for.
     */
    public short events;

    /**
     * Bits poll reports back. Read them after the call, not before.
     */
    public short revents;

    /**
     * A caller-controlled value attached to this entry.
     */
    public Object userData;
    
    /**
     * userData is left out, so entries with different user data print the same.
     */
    @Override
    public String toString() {
        return "StructPollfd[fd=" + fd + ",events=" + events + ",revents=" + revents + "]";
    }
}
