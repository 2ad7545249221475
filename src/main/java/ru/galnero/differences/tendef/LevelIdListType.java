/*
 * Fixes GenericTypeHolder to Levels of Level as a named class with no members.
 */
package ru.galnero.differences.tendef;

import ru.galnero.differences.tendef.locale.Level;
import ru.galnero.differences.tendef.locale.Levels;

public class LevelIdListType extends GenericTypeHolder<Levels<Level>> {
}
