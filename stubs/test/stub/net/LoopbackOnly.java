// Stands in for the phone's network in runs and tests: only 127.0.0.1 is there. Installed as the
// JVM's security manager (surefire argLine -Djava.security.manager=stub.net.LoopbackOnly), it lets
// everything else through but refuses multicast (joining or sending to a group, such as host
// discovery's) and connections or datagrams to any address that is not loopback, so no run or test
// reaches another machine.
package stub.net;

import java.net.InetAddress;
import java.security.Permission;

public final class LoopbackOnly extends SecurityManager {
    @Override public void checkPermission(Permission perm) { }

    @Override public void checkPermission(Permission perm, Object context) { }

    @Override public void checkMulticast(InetAddress group) {
        throw new SecurityException("no network here but 127.0.0.1: multicast " + group);
    }

    @Override @SuppressWarnings("deprecation")
    public void checkMulticast(InetAddress group, byte ttl) { checkMulticast(group); }

    @Override public void checkConnect(String host, int port) {
        if (port >= 0 && !loopback(host)) throw new SecurityException("no network here but 127.0.0.1: " + host);
    }

    @Override public void checkConnect(String host, int port, Object context) { checkConnect(host, port); }

    static boolean loopback(String host) {
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        return h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1") || h.equalsIgnoreCase("localhost");
    }
}
