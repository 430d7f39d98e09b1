/*
 * Contract for an event store that is started, schedules named flushes after a delay, and exposes
 * its schema handler.
 */
package storage;

import scheduling.Scheduler;
import scheduling.SchemaHandler;

public interface EventStore {

	void start();
	void scheduleFlush(long delay, String name, Scheduler.Callback callback);
	SchemaHandler getSchemaHandler();
}
