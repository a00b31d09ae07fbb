/*
 * Stand-in for the maker's load balancer (com.ai.ipu.mobile), which can't be had here.
 * Each server is a map with the keys "host" and "port", as the count server stand-in writes them.
 */
package com.ai.ipu.mobile.net.balance;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadBalanceHelper {

    public enum Strategy {
        /** the servers in turn */
        polling,
        random,
        /** the same server every time for this client */
        hashcode
    }

    private final List<InetSocketAddress> hosts = new ArrayList<InetSocketAddress>();
    private final AtomicInteger next = new AtomicInteger();
    private final Random random = new Random();

    public LoadBalanceHelper(List<Map<String, Object>> servers) {
        for (Map<String, Object> server : servers) {
            hosts.add(InetSocketAddress.createUnresolved(String.valueOf(server.get("host")),
                    Integer.parseInt(String.valueOf(server.get("port")))));
        }
    }

    public InetSocketAddress getHost(Strategy strategy) {
        switch (strategy) {
            case random:
                return hosts.get(random.nextInt(hosts.size()));
            case hashcode:
                return hosts.get(Math.floorMod(android.os.Process.myUid(), hosts.size()));
            case polling:
            default:
                return hosts.get(Math.floorMod(next.getAndIncrement(), hosts.size()));
        }
    }
}
