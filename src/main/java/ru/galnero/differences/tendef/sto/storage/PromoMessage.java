/*
 * Promo entry with display text, color, link, weight, store or package id and a location filter.
 * It is compared by value, so lists of messages in GameConfig compare by content.
 */
package ru.galnero.differences.tendef.sto.storage;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

import ru.galnero.differences.tendef.locale.IMarkerGsonSerializable;

public class PromoMessage implements IMarkerGsonSerializable {
    public AdPartLoc loc;

    public String color;
    public String link;
    public String packageId;
    public int weight;
    public String storeId;
    public Map<String, String> text;

    /**
     * AdPartLoc does not override equals or hashCode, so loc matches only when both sides refer to
     * the same object or both are null; two messages with distinct but identical loc objects are
     * unequal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PromoMessage that = (PromoMessage) o;

        if (weight != that.weight) return false;
        if (!Objects.equals(color, that.color)) return false;
        if (!Objects.equals(link, that.link)) return false;
        if (!Objects.equals(packageId, that.packageId)) return false;
        if (!Objects.equals(storeId, that.storeId)) return false;
        if (!Objects.equals(text, that.text)) return false;
        return Objects.equals(loc, that.loc);
    }

    /**
     * Uses packageId when storeId is null.
     */
    public String getStoreId() {
        return storeId == null ? packageId : storeId;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals compares, using multiplier 31; the different
        // field order does not affect consistency with equals.
        int result = weight;
        result = 31 * result + (packageId != null ? packageId.hashCode() : 0);
        result = 31 * result + (storeId != null ? storeId.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (loc != null ? loc.hashCode() : 0);
        return result;
    }

    public String getColor() {
        return color;
    }

    public String getLink() {
        return link;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    public String getPackageId() {
        return packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Returns Object's default class-and-hash text.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
