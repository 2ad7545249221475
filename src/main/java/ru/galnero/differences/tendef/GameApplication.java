package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.GameParamsDefaultValuesProvider;

/**
 * Starting hint and skip counts of a new player: the maxima of the active game config.
 */
public class GameApplication implements GameParamsDefaultValuesProvider {

    @Override
    public int getInitialHintsCount() {
        // Read from the active config on every call, so a new config changes the starting counts.
        return Apps.getInstance().getMaxHints();
    }

    @Override
    public int getInitialSkipsCount() {
        return Apps.getInstance().getMaxSkips();
    }
}
