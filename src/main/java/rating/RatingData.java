/*
 * Holds the rating prompt state and converts it to and from a Gson JsonObject. The constructor
 * reads fields by key and toJson writes them back. toString gives the JSON text that RatingManager
 * stores, and reset restores the defaults a new object has.
 */
package rating;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Rating prompt state, stored as JSON.
 */
public final class RatingData {
  public String currentVersion;
  public boolean declinedToRate = false;
  public boolean ratedCurrentVersion = false;
  /**
   * Both dates hold epoch milliseconds from System.currentTimeMillis, with 0 as the unset default;
   * RatingManager fills firstUseDate only while it is 0.
   */
  public long firstUseDate = 0;
  public int useCount = 0;
  public long reminderRequestDate = 0;

  /**
   * Creates on object from json.
   *  @param json    json object
   */
  public RatingData(final JsonObject json) {
    JsonElement value;

    value = json.get("currentVersion");
    // A missing key leaves its field at the default, so an empty object yields the same state as
    // the no-argument constructor.
    if (value != null) {
      this.currentVersion = value.getAsString();
    }
    value = json.get("declinedToRate");
    if (value != null) {
      this.declinedToRate = value.getAsBoolean();
    }
    value = json.get("ratedCurrentVersion");
    if (value != null) {
      this.ratedCurrentVersion = value.getAsBoolean();
    }
    value = json.get("firstUseDate");
    if (value != null) {
      this.firstUseDate = value.getAsLong();
    }
    value = json.get("useCount");
    if (value != null) {
      this.useCount = value.getAsInt();
    }
    value = json.get("reminderRequestDate");
    if (value != null) {
      this.reminderRequestDate = value.getAsLong();
    }
  }

  /**
   * resets all fields to default values.
   */
  public final void reset() {
    this.currentVersion = null;
    this.declinedToRate = false;
    this.ratedCurrentVersion = false;
    this.firstUseDate = 0;
    this.useCount = 0;
    this.reminderRequestDate = 0;
  }

  /**
   * serializes object to JSON.
   * @return json object
   */
  public final JsonObject toJson() {
    JsonObject json = new JsonObject();
    // A null version is left out rather than written, so reading this JSON back leaves
    // currentVersion null again.
    if (this.currentVersion != null) {
      json.addProperty("currentVersion", this.currentVersion);
    }
    json.addProperty("declinedToRate", this.declinedToRate);
    json.addProperty("ratedCurrentVersion", this.ratedCurrentVersion);
    json.addProperty("firstUseDate", this.firstUseDate);
    json.addProperty("useCount", this.useCount);
    json.addProperty("reminderRequestDate", this.reminderRequestDate);
    return json;
  }

  @Override
  public final String toString() {
    return this.toJson().toString();
  }

  /**
   * Creates an object with default values.
   */
  public RatingData() {
  }
}
