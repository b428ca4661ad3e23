// Stand-in for the bell server's MQTT broker (tcp://bell-server.example:1883 in
// AnnouncementListener): a real in-process moquette broker on 127.0.0.1, anonymous clients
// allowed, nothing persisted, no telemetry. Start: new Broker().start(0) (0 = a free port), or
// `java stubs.Broker [port]`, which prints the broker URL.
package stubs;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Broker {

    private Server server;
    private int port;

    public synchronized Broker start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        server = new Server();
        server.startServer(new MemoryConfig(p));
        this.port = port;
        return this;
    }

    /** For AnnouncementListener.BROKER. */
    public String getUrl() {
        return "tcp://127.0.0.1:" + port;
    }

    /** Publishes as the cloud does (QoS 1); an empty retained payload clears the topic. */
    public void publish(String topic, String payload, boolean retained) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(retained)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build(), "stub-cloud");
    }

    public synchronized void stop() {
        if (server != null) server.stopServer();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new Broker().start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
    }
}
