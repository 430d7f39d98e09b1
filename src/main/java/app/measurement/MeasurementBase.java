/*
 * Abstract MeasurementApi implementation that adds no members of its own.
 */
package app.measurement;

import app.analytics.MeasurementApi;

public abstract class MeasurementBase implements MeasurementApi {
}
