/*
 * Stand-in for the count server, which this project can't have. On loopback it runs:
 * - an HTTP endpoint that answers CountServiceManager's config POST (the app's count_service_url)
 *   with the list of its own UDP collectors, in the keys that LoadBalanceHelper reads;
 * - those UDP collectors, which print each report as it arrives and keep it for a caller to read.
 * On its own: java com.ai.ipu.count.server.CountServer HTTP_PORT UDP_PORT [UDP_PORT...]
 */
package com.ai.ipu.count.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CountServer {
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final HttpServer http;
    private final List<DatagramSocket> collectors = new ArrayList<DatagramSocket>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public CountServer(int httpPort, int... udpPorts) throws IOException {
        StringBuilder servers = new StringBuilder();
        for (int port : udpPorts) {
            collectors.add(new DatagramSocket(port, loopback));
            servers.append(servers.length() == 0 ? "" : ",")
                    .append("{\"host\":\"").append(loopback.getHostAddress()).append("\",\"port\":").append(port).append('}');
        }
        final byte[] answer = ("{\"X_RESULTCODE\":\"0\",\"strategy\":1,\"count_servers\":{\"servers\":[" + servers + "]}}")
                .getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                in.readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                out.write(answer);
            }
        });
    }

    public void start() {
        http.start();
        for (final DatagramSocket collector : collectors) {
            Thread thread = new Thread(() -> collect(collector), "collector-" + collector.getLocalPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void collect(DatagramSocket collector) {
        byte[] buf = new byte[65536];
        while (!collector.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                collector.receive(packet);
            } catch (IOException e) {
                return;
            }
            String report = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            System.out.println("collector " + collector.getLocalPort() + " received: " + report);
            received.add(report);
        }
    }

    /**
     * @return the next report received, or null when none arrives in time
     */
    public String poll(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        http.stop(0);
        for (DatagramSocket collector : collectors) {
            collector.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int[] udpPorts = Arrays.stream(args, 1, args.length).mapToInt(Integer::parseInt).toArray();
        new CountServer(Integer.parseInt(args[0]), udpPorts).start();
    }
}
