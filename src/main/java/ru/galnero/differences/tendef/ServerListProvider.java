/*
 * Supplies the ServerInfo list that ServerSelector loads at construction.
 */
package ru.galnero.differences.tendef;

import java.util.List;

import ru.galnero.differences.tendef.sto.storage.ServerInfo;

public interface ServerListProvider<T extends ServerInfo>
{
    List<T> getServers();
}
