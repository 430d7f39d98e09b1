/*
 * Immutable PersistedEvent holding an id, transport context and event. The constructor rejects
 * null context or event. Equality and hashing therefore dereference both fields without checks.
 */
package storage;

import transport.EventData;
import transport.TransportContext;

public final class AutoPersistedEvent extends PersistedEvent {

	public final long eventId;
	public final TransportContext transportContext;
	public final EventData event;

	public AutoPersistedEvent(long id, TransportContext transportContext, EventData event)
	{
		this.eventId = id;
		if (transportContext == null) {
			throw new NullPointerException("Null transportContext");
		} else {
			this.transportContext = transportContext;
			if (event == null) {
				throw new NullPointerException("Null event");
			} else {
				this.event = event;
			}
		}
	}

	@Override
	public long getId() {
		return eventId;
	}

	@Override
	public TransportContext getTransportContext() {
		return transportContext;
	}

	@Override
	public EventData getEvent() {
		return event;
	}

	@Override
	public String toString() {
		return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else {
			if (o instanceof PersistedEvent) {
				PersistedEvent that = (PersistedEvent) o;
				// Compares through the abstract getters, so this can equal any PersistedEvent with
				// the same id, context and event, not only another AutoPersistedEvent.
				return this.eventId == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent());
			} else {
				return false;
			}
		}
	}

	@Override
	public int hashCode() {
		long h = this.eventId;
		// Folds the 64-bit id into 32 bits by xoring its high and low halves. Ids that differ only
		// above bit 31 therefore still hash differently.
		int result = (int) (h ^ (h >>> 32)) ^ 1000003;
		result *= 1000003;
		result ^= this.transportContext.hashCode();
		result *= 1000003;
		return result ^ this.event.hashCode();
	}
}
