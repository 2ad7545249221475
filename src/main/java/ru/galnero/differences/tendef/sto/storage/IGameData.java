/*
 * Self-bounded contract for game data carried by GameConfig; implementers define what each method
 * does.
 */
package ru.galnero.differences.tendef.sto.storage;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public interface IGameData<GD extends IGameData> extends IMarkerGsonSerializable {
    void setLostValues(GD gameData);

    void postProcess();

    boolean isInitial();
}
