/*
 * Fixes GenericTypeHolder to GameData as a named class with no members.
 */
package ru.galnero.differences.tendef;

import ru.galnero.differences.tendef.locale.GameData;

public class LevelsMetaType extends GenericTypeHolder<GameData> {
}
