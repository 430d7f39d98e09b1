package rating;

import com.google.gson.n_2;
import com.google.gson.q_2;

/**
 * Rating prompt state, stored as JSON.
 */
public final class RatingData {
  /**
   * Defaults here must match reset(); a field missing from stored JSON keeps these values.
   */
  public String currentVersion;
  public boolean declinedToRate = false;
  public boolean ratedCurrentVersion = false;
  public long firstUseDate = 0;
  public int useCount = 0;
  public long reminderRequestDate = 0;

  /**
   * Creates on object from json.
   *  @param json    json object
   */
  public RatingData(final q_2 json) {
    n_2 value;

    // Each key is optional; a null value leaves the field at its default, so older or partial JSON
    // still loads.
    value = json.l("currentVersion");
    if (value != null) {
      this.currentVersion = value.g();
    }
    value = json.l("declinedToRate");
    if (value != null) {
      this.declinedToRate = value.a();
    }
    value = json.l("ratedCurrentVersion");
    if (value != null) {
      this.ratedCurrentVersion = value.a();
    }
    value = json.l("firstUseDate");
    if (value != null) {
      this.firstUseDate = value.f();
    }
    value = json.l("useCount");
    if (value != null) {
      this.useCount = value.d();
    }
    value = json.l("reminderRequestDate");
    if (value != null) {
      this.reminderRequestDate = value.f();
    }
  }

  /**
   * resets all fields to default values.
   */
  public final void reset() {
    // Keep in sync with the field initializers, so a reset object equals a freshly constructed
    // one.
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
  public final q_2 toJson() {
    q_2 json = new q_2();
    // A null version is left out rather than written, so after a load it comes back null.
    if (this.currentVersion != null) {
      json.k("currentVersion", this.currentVersion);
    }
    json.i("declinedToRate", this.declinedToRate);
    json.i("ratedCurrentVersion", this.ratedCurrentVersion);
    json.j("firstUseDate", this.firstUseDate);
    json.j("useCount", this.useCount);
    json.j("reminderRequestDate", this.reminderRequestDate);
    return json;
  }

  @Override
  public final String toString() {
    // saveRatingData stores this string, so changing it changes the persisted format.
    return this.toJson().toString();
  }

  /**
   * Creates an object with default values.
   */
  public RatingData() {
  }
}
