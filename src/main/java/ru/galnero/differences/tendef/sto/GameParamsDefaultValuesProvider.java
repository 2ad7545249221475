/*
 * Supplies starting hint and skip counts for GameParamsSTO default initialization.
 */
package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.sto.storage.IDefaultValuesProviderSTO;

public interface GameParamsDefaultValuesProvider extends IDefaultValuesProviderSTO {
  int getInitialHintsCount();

  int getInitialSkipsCount();
}
