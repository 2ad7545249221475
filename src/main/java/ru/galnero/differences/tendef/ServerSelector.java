/*
 * Chooses one server at random, with chances in proportion to its weight, and skips servers whose
 * key was marked failed. The constructor loads the list once and picks at once. markFailed
 * excludes the current choice, pick chooses again, and reset clears every exclusion, picking again
 * only when forced. selected is null when no server has a positive effective weight.
 */
package ru.galnero.differences.tendef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import ru.galnero.differences.tendef.sto.storage.ServerInfo;

public class ServerSelector<T extends ServerInfo>
{
    public T selected;
    public Random random;
    public ServerListProvider provider;
    // keys of servers excluded from selection
    public Set<String> failedKeys;
    public List<T> servers = new ArrayList<>();

    public static String keyOf(ServerInfo serverInfo)
    {
        // The key is the ip, a colon, the port, then the name with no separator.
        return serverInfo.getIp() + ":" + serverInfo.getPort() + serverInfo.getName();
    }

    public int effectiveWeight(T serverInfo)
    {
        int result = 0;

        // Null entries and failed servers weigh 0, so pick can never land on them.
        if ((serverInfo != null) && !failedKeys.contains(keyOf(serverInfo)))
        {
            result = serverInfo.getWeight();
        }

        return result;
    }

    public void reset(boolean force)
    {
        failedKeys.clear();

        if (force)
        {
            pick();
        }
    }

    public boolean pick()
    {
        selected = null;

        int sum_weight = 0;

        for (T serverInfo : servers)
        {
            sum_weight += effectiveWeight(serverInfo);
        }

        // With no positive total, selected stays null and the method returns false.
        if (sum_weight <= 0)
        {
            return hasSelection();
        }

        // Вычисление номера сервера по сумме всех весов

        int random_value = Math.abs(random.nextInt()) % sum_weight;
        int sum = 0;

        for (T serverInfo : servers)
        {
            sum += effectiveWeight(serverInfo);

            if (random_value < sum)
            {
                selected = serverInfo;
                break;
            }
        }

        return hasSelection();
    }

    public String getSelectedIp()
    {
        if (!hasSelection())
        {
            return null;
        }

        return selected.getIp();
    }

    public void markFailed()
    {
        if (selected != null)
        {
            // selected is left as it is; call pick afterwards to move to another server.
            failedKeys.add(keyOf(selected));
        }
    }

    public boolean hasSelection()
    {
        return selected != null;
    }

    public ServerSelector(ServerListProvider provider)
    {
        // The generator is seeded from the current time in milliseconds.
        this.random = new Random(System.currentTimeMillis());
        this.failedKeys = new HashSet<>();
        this.provider = provider;

        if (this.provider != null)
        {
            // Without a provider, the list stays empty and the first pick selects nothing.
            servers = this.provider.getServers();
        }

        pick();
    }
}
