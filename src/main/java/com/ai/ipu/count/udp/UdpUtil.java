/*
 * Sends one string as a single UDP datagram to a host and port, opening a new socket for each call
 * and closing it in the finally block even when resolving the host or sending throws.
 */
package com.ai.ipu.count.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpUtil {
    
    public static void send(String host, int port, String content) throws IOException {
        DatagramSocket udpClient = null;
        try {
            udpClient = new DatagramSocket();
            // A null content is sent as an empty datagram instead of failing; otherwise getBytes
            // encodes with the platform default charset.
            byte[] buf = new byte[0];
            if (content != null) {
                buf = content.getBytes();
            }
            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(host), port);
            udpClient.send(dp);
        } finally {
            if (udpClient != null) {
                udpClient.close();
                udpClient = null;
            }
        }
    }
    
}
