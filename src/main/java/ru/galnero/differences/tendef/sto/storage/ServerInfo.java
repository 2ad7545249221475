/*
 * Plain serializable record of a server's address, port text, name and weight, built either empty
 * for deserialization or fully through the four-argument constructor.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class ServerInfo implements IMarkerGsonSerializable {
    public String ip;
    /**
     * The port is kept as text, not a number.
     */
    public String port;
    public String name;
    public int weight;

    public ServerInfo() {
    }

    public ServerInfo(String ip, String port, String name, int weight) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.weight = weight;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Returns Object's default text.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
