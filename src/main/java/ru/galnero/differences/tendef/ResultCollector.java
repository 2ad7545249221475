package ru.galnero.differences.tendef;

/**
 * Stores session details in the shared registry; results are ignored.
 */
public class ResultCollector implements SessionMarker {

  @Override
  public void onResult(SizeLabel label) {
  }

  public void storeResult(int id, QualityPair details) {
    // Stores into the shared session map keyed by id; a repeated id replaces the earlier details.
    AdEventManager.getInstance().sessions.put(id, details);
  }
}
