/*
 * Holds versions, flags, promo messages and typed game data for the game config, and defines value
 * equality over all of them. serverVersion starts at a sentinel so isValid can tell whether a
 * server version was ever set. isSame and equals compare configs field by field, and hashCode
 * mixes the same fields so equal configs hash alike.
 */
package ru.galnero.differences.tendef.sto.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class GameConfig<GD extends IGameData> implements IMarkerGsonSerializable {

    /**
     * Sentinel meaning no server version; only serverVersion defaults to it.
     */
    public static final int INVALID_VERSION_NUMBER = -99911999;

    public int gameVersion;
    public int levelsVersion;
    public String newPackageId;
    public boolean di = false;
    public int serverVersion = INVALID_VERSION_NUMBER;
    public List<PromoMessage> promoMessages;
    public boolean feOffBeRe;
    public GD gameData;

    public GD getGameData() {
        return gameData;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getLevelsVersion() {
        return levelsVersion;
    }

    public void setLevelsVersion(int levelsVersion) {
        this.levelsVersion = levelsVersion;
    }

    public String getNewPackageId() {
        return newPackageId;
    }

    public List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setNewPackageId(String newPackageId) {
        this.newPackageId = newPackageId;
    }

    public boolean isDi() {
        return di;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setDi(boolean di) {
        this.di = di;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }

    public boolean isFeOffBeRe() {
        return feOffBeRe;
    }

    public void setFeOffBeRe(boolean feOffBeRe) {
        this.feOffBeRe = feOffBeRe;
    }

    /**
     * Delegates to equals, so a null argument gives false, and a raw GameConfig holding another
     * game-data type is compared by field content.
     */
    public boolean isSame(GameConfig gameConfig) {
        return this.equals(gameConfig);
    }

    public boolean isValid() {
        return serverVersion != INVALID_VERSION_NUMBER;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    public void setGameData(GD gameData) {
        this.gameData = gameData;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // GameConfig; generic arguments are erased, so configs with different game-data types pass
        // this check.
        if (o == null || getClass() != o.getClass()) return false;

        GameConfig that = (GameConfig) o;

        if (feOffBeRe != that.feOffBeRe) return false;
        if (di != that.di) return false;
        if (gameVersion != that.gameVersion) return false;
        if (levelsVersion != that.levelsVersion) return false;
        if (serverVersion != that.serverVersion) return false;
        if (!Objects.equals(newPackageId, that.newPackageId)) return false;
        if (!Objects.equals(promoMessages, that.promoMessages)) return false;
        // gameData and promoMessages rely on their own equals; List equality compares elements in
        // order.
        return Objects.equals(gameData, that.gameData);
    }

    @Override
    public int hashCode() {
        // Starts from serverVersion and folds in each field with multiplier 31; booleans add 1 or
        // 0 and null references add 0. For example, with serverVersion 0, the other ints 0, both
        // flags false and all references null, every step stays at 0 and the result is 0.
        int result = serverVersion;
        result = 31 * result + gameVersion;
        result = 31 * result + levelsVersion;
        result = 31 * result + (newPackageId != null ? newPackageId.hashCode() : 0);
        result = 31 * result + (di ? 1 : 0);
        result = 31 * result + (feOffBeRe ? 1 : 0);
        result = 31 * result + (promoMessages != null ? promoMessages.hashCode() : 0);
        result = 31 * result + (gameData != null ? gameData.hashCode() : 0);
        return result;
    }
}
