/*
 * Storage contract for events and their transport contexts. It persists and loads events per
 * context and deletes events or marks them pending. It also tracks the next call time per context
 * and counts stored events. Being Closeable, it must be closed after use.
 */
package storage;

import java.io.Closeable;

import transport.EventContext;
import transport.EventData;
import transport.TransportContext;

public interface EventStoreDatabase extends Closeable {

	Iterable<TransportContext> loadTransportContexts();
	void setNextCallTime(long nextCallTime, EventContext transportContext);
	long getNextCallTime(TransportContext origin);
	int getEventCount();
	AutoPersistedEvent persistEvent(EventContext transportContext, EventData event);
	void deleteEvents(Iterable<PersistedEvent> persistedEvents);
	void markEventsAsPending(Iterable<PersistedEvent> persistedEvents);
	boolean hasPendingEvents(EventContext transportContext);
	Iterable loadEvents(EventContext transportContext);
}
