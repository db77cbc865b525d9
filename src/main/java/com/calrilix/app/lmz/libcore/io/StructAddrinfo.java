/*
 * Mutable Java mirror of the fields of the C struct addrinfo.
 */
package com.calrilix.app.lmz.libcore.io;

import java.net.InetAddress;

/**
 * 记录 struct addrinfo
 */
public final class StructAddrinfo {
    public int ai_flags;
    public int ai_family;
    public int ai_socktype;
    public int ai_protocol;
    public InetAddress ai_addr;

    /**
     * Points to the following entry, forming a chain as in the C structure.
     */
    public StructAddrinfo ai_next;
}
