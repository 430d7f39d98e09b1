/*
 * Immutable limits for the event store: total storage size, load batch size, critical section
 * wait, event cleanup age and per-row blob size. Values are set once through the constructor.
 * Equality and hashing cover all five.
 */
package storage;

public final class EventStoreConfig {

	public final long maxStorageSizeInBytes;
	public final int loadBatchSize;
	public final int criticalSectionEnterTimeoutMs;
	public final long eventCleanUpAge;
	public final int maxBlobByteSizePerRow;

	/**
	 * Defaults are 10485760 bytes (10 × 1024 × 1024), batches of 200, a 10000 ms wait, a cleanup
	 * age of 604800000 ms, and 81920 bytes per row.
	 */
	public static final EventStoreConfig DEFAULT_CONFIG =
			new EventStoreConfig(
			10485760L, // 10 MB by default
			200,
			10 * 1000,
			604800000L, // 7 days
			80 * 1024);

	public EventStoreConfig(
			long maxStorageSizeInBytes,
			int loadBatchSize,
			int criticalSectionEnterTimeoutMs,
			long eventCleanUpAge,
			int maxBlobByteSizePerRow)
	{
		this.maxStorageSizeInBytes = maxStorageSizeInBytes;
		this.loadBatchSize = loadBatchSize;
		this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
		this.eventCleanUpAge = eventCleanUpAge;
		this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
	}

	public final long getMaxStorageSizeInBytes()
	{
		return maxStorageSizeInBytes;
	}

	public final int getLoadBatchSize()
	{
		return loadBatchSize;
	}

	public final int getCriticalSectionEnterTimeoutMs()
	{
		return criticalSectionEnterTimeoutMs;
	}

	public final long getEventCleanUpAge()
	{
		return eventCleanUpAge;
	}

	public final int getMaxBlobByteSizePerRow()
	{
		return maxBlobByteSizePerRow;
	}

	@Override
	public int hashCode()
	{
		// The two long fields are folded to int by xoring their high and low 32 bits before
		// mixing. Each step multiplies by 1000003 and xors in the next field, so field order
		// affects the result.
		int hash = ((((int) (maxStorageSizeInBytes ^ (maxStorageSizeInBytes >>> 32))) ^ 1000003)
				* 1000003) ^ loadBatchSize;
		hash = (hash * 1000003) ^ criticalSectionEnterTimeoutMs;
		hash = (hash * 1000003) ^ (int)(this.eventCleanUpAge ^ (this.eventCleanUpAge >>> 32));
		hash = (hash * 1000003) ^ maxBlobByteSizePerRow;
		return hash;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == this) {
			return true;
		}
		if (other instanceof EventStoreConfig) {
			EventStoreConfig that = (EventStoreConfig) other;
			// Two configs are equal only when all five values match; the getters return the fields
			// unchanged.
			return this.maxStorageSizeInBytes == that.getMaxStorageSizeInBytes()
					&& this.loadBatchSize == that.getLoadBatchSize()
					&& this.criticalSectionEnterTimeoutMs == that.getCriticalSectionEnterTimeoutMs()
					&& this.eventCleanUpAge == that.getEventCleanUpAge()
					&& this.maxBlobByteSizePerRow == that.getMaxBlobByteSizePerRow();
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("EventStoreConfig{");
		sb.append("maxStorageSizeInBytes=");
		sb.append(maxStorageSizeInBytes);
		sb.append(", loadBatchSize=");
		sb.append(loadBatchSize);
		sb.append(", criticalSectionEnterTimeoutMs=");
		sb.append(criticalSectionEnterTimeoutMs);
		sb.append(", eventCleanUpAge=");
		sb.append(eventCleanUpAge);
		sb.append(", maxBlobByteSizePerRow=");
		sb.append(maxBlobByteSizePerRow);
		sb.append("}");
		return sb.toString();
	}
}
