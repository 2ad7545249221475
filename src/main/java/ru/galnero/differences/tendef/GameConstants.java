/*
 * Constants and small nested types shared by the configuration classes. Fields declared in an
 * interface are implicitly public static final, and nested enums, interfaces and classes are
 * implicitly static. Implementing classes such as BaseConfig can therefore use them unqualified.
 * The enums pair each constant with a code, a timing or a size. ConfigImpl is the concrete
 * configuration built on DefaultConfig, and it picks up the marker interfaces through
 * ConfigContract.
 */
package ru.galnero.differences.tendef;

import java.util.List;

/**
 * Shared constants and enums of the game configuration.
 */
public interface GameConstants {
  /**
   * Final only as a reference: any code holding the array can still replace its elements.
   */
  String[] encodedValues = {
      "Z^^U^}VYUp|f\u007f|~P.`'UVFR",
      "PWWYUWG.W[__TUq]UWGSW\u007f",
      "!BYPz{#%AwG\"#ze`|]oQ\"",
      "|PHH\u007fHp {Owst,`^{j.SQ3Mz",
      "zvTQWh.l!SJ^Wb_*A_~MmwOK",
      "Si`Xc.*.KnN)vHOLO6_6TUJQw",
      "},&b|pZvlSzC@AR:xOBD#",
      "X\"|wG!Oo\u007fX[DFB$/uF/RCN",
      "VW#\u007fA-%x%cX> ZWP@\u007f:c\"",
      "nDO&U|9qdTtA|W!SLfSuyQ",
      "{~>W#lD! XC%^ys P!]!Y",
      "sPZ\u007fCSdp vqx@$XsEM[Ds",
      ":zVf!!|qf\u007fgQaWTf@[VtA",
      "]TKJWHiRN~JtBkYQIH(`lSs}",
      "\u007fsdF}Wb }Sv$c,aYZYZx",
      "x{M}oT Dr%&'T%]A,xswC",
      "SVIAO,|nmn{*ow][st/X|vV]w",
      "F}W}!DY_GJO_OL"
  };

  String[] featureKeys = {"all_features", "ads_off", "unlim_skip", "unlim_hint", "nbo_user", "common_access_pack"};
  TimerPreset defaultTimerType = TimerPreset.NO_TIMER;
  CircleMode defaultCircleType = CircleMode.NORMAL_CIRCLE;

  enum RecoveryType {
    /**
     * code matches the ordinal (0, 1). Reordering the constants would make code and ordinal
     * disagree.
     */
    RECOVERED_BY_RV_FEATURE_HINT(0),
    RECOVERED_BY_RV_FEATURE_SKIP(1);

    public int code;

    RecoveryType(int code) {
      this.code = code;
    }
  }

  enum FeatureFlag {
    ALL_FEATURES(0),
    UNLIMITED_HINT(1),
    UNLIMITED_SKIP(2),
    NO_INTERSTITIAL(3);

    FeatureFlag(int value) {}
  }

  enum Resolution {
    /**
     * In both entries the width is the larger dimension (720×480, 960×640). The suffix is "-720"
     * or "-960".
     */
    RESOLUTION_720(720, 480, "-720"),
    RESOLUTION_960(960, 640, "-960");

    public int width;
    public int height;
    public String suffix;

    Resolution(int w, int h, String suffix) {
      this.width = w;
      this.height = h;
      this.suffix = suffix;
    }

    public int getW() {
      return this.width;
    }

    public int getHeight() {
      return this.height;
    }
  }

  enum TimerPreset {
    /**
     * NO_TIMER holds -1 seconds. The other presets give 300, 120, 60, 30 and 15 seconds, shrinking
     * as the id rises from "10" to "50".
     */
    NO_TIMER("0", -1),
    NOVICE("10", 5 * 60),
    ADVANCE("20", 2 * 60),
    EXPERT("30", 1 * 60),
    GURU("40", 1 * 30),
    SUPERMAN("50", 1 * 15);

    public String id;
    public int seconds;

    TimerPreset(String id, int seconds) {
      this.id = id;
      this.seconds = seconds;
    }

    public String getId() {
      return id;
    }
  }

  enum CircleMode {
    NORMAL_CIRCLE("0"),
    SMALL_CIRCLE("1"),
    HIDE("2");

    public final String code;

    CircleMode(String type) {
      this.code = type;
    }
  }

  enum RecoveryReason {
    BY_TIMER_RIGHT_NOW,
    BY_TIMER_IN_THE_PAST,
    BY_REWARDED_VIDEO;
  }

  interface ConfigMarker { }

  /** Read only by the hidden level-password builders (LevelLoadTask); plain empty values. */
  interface AppConfig {
    String defaultBaseUrl = "";
    String defaultPackageId = "";
  }

  interface ConfigContract extends ConfigMarker, Marker,
      ServiceMarker {}


  /** Concrete runtime parameters container. */
  class ConfigImpl extends DefaultConfig implements ConfigContract, AppConfig {
    // Read only by the hidden builders (Apps.buildStorageName, getServerPathPrefix,
    // getDefaultLocale); they hold plain empty values.
    public String userPath = "";
    public String authorName = "";
    public String appPrefix = "";
    // Defaults of the "beautiful pictures first" and "better picture quality" settings.
    public boolean beautifulPicturesAtFirst;
    public boolean betterPictureQuality;

    /**
     * Returns the static list itself. Every ConfigImpl sees the same entries, and a change made
     * through one returned list shows up for all of them.
     */
    public List<AdNetworkEntry> getAdNetworks() {
      return DefaultConfig.activeAdNetworks;
    }
  }


}
