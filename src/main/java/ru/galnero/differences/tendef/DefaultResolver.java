/*
 * Supplies the server list by asking the Apps instance for its download servers on every
 * getServers call.
 */
package ru.galnero.differences.tendef;

import java.util.List;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.storage.ServerInfo;

public class DefaultResolver implements ServerListProvider<ServerInfo> {

    @Override
    public List<ServerInfo> getServers() {
        return Apps.getInstance().getDownloadServers();
    }
}
