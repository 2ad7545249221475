/*
 * Storage object holding two raw JSON strings, one for the game config and one for the levels
 * config. Upgrade checking always reports false and default initialization sets nothing, so both
 * strings stay null until their setters run.
 */
package ru.galnero.differences.tendef.sto;

import ru.galnero.differences.tendef.sto.storage.DefaultSTO;
import ru.galnero.differences.tendef.sto.storage.IDefaultValuesProviderSTO;

public class GameConfigsSTO extends DefaultSTO {
  public String gameConfigJsonData;
  public String levelsConfigJsonData;

  public GameConfigsSTO() {
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

  @Override
  public void initDefault(final IDefaultValuesProviderSTO defaultValuesProvider) {
  }

  /**
   * Gives the base class no defaults provider; initDefault here never reads one.
   */
  public GameConfigsSTO(String storageId) {
    super(storageId, null);
  }

  public String getGameConfigJsonData() {
    return gameConfigJsonData;
  }

  public String getLevelsConfigJsonData() {
    return levelsConfigJsonData;
  }

  public void setGameConfigJsonData(String gameConfigJsonData) {
    this.gameConfigJsonData = gameConfigJsonData;
  }

  public void setLevelsConfigJsonData(String levelsConfigJsonData) {
    this.levelsConfigJsonData = levelsConfigJsonData;
  }
}
