/*
 * Fixes GenericTypeHolder to GameConfig of GameData as a named class with no members.
 */
package ru.galnero.differences.tendef;

import ru.galnero.differences.tendef.locale.GameData;
import ru.galnero.differences.tendef.sto.storage.GameConfig;

public class GameConfigType extends GenericTypeHolder<GameConfig<GameData>> {
}
