/*
 * Abstract value type for a stored event: its id, transport context and payload.
 */
package storage;

import com.google.auto.value.AutoValue;

import transport.EventData;
import transport.TransportContext;

@AutoValue
public abstract class PersistedEvent {

	public abstract EventData getEvent();

	public abstract long getId();

	public abstract TransportContext getTransportContext();
}
