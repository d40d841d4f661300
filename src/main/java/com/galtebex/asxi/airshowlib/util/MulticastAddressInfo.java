package com.galtebex.asxi.airshowlib.util;

import java.net.InetSocketAddress;

/**
 * The network interface and multicast group/port of the flight data feed.
 */
public class MulticastAddressInfo
{
    public String interfaceName;
    public InetSocketAddress addr;

    public MulticastAddressInfo(String interfaceName, InetSocketAddress addr)
    {
        this.interfaceName = interfaceName;
        this.addr = addr;
    }
}
