/*
 * Dependency provider that always returns the shared default store configuration, with a single
 * reusable instance kept in InstanceHolder.
 */
package storage;

import di.Provider;

public final class EventStoreConfigProvider implements Provider {

	@Override
	public Object get()
	{
		EventStoreConfig instance = EventStoreConfig.DEFAULT_CONFIG;
		if (instance == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}

		return instance;
	}

	/**
	 * Nested holder, so the provider instance is created only on first access.
	 */
	public static final class InstanceHolder {
		public static final EventStoreConfigProvider INSTANCE = new EventStoreConfigProvider();
	}
}
