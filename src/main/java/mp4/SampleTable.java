/*
 * Holds per-sample arrays for one Track, all indexed the same way, and finds sync samples by time.
 */
package mp4;

import util.RewardedAdHolder;
import util.Util;

public final class SampleTable {
  public final int sampleCount;
  public final long[] timestamps;
  public final int[] sizes;
  public final int maxSampleSize;
  public final long[] offsets;
  public final int[] flags;
  public final Track track;
  public final long durationUs;

  public SampleTable(Track track, long[] offsets, int[] sizes, int maximumSize, long[] timestamps, int[] flags, long durationUs) {
    // sizes, offsets and flags are each passed to checkArgument as equal in length to timestamps,
    // and sampleCount is taken from offsets.
    RewardedAdHolder.checkArgument(sizes.length == timestamps.length);
    RewardedAdHolder.checkArgument(offsets.length == timestamps.length);
    RewardedAdHolder.checkArgument(flags.length == timestamps.length);
    this.track = track;
    this.offsets = offsets;
    this.sizes = sizes;
    this.maxSampleSize = maximumSize;
    this.timestamps = timestamps;
    this.flags = flags;
    this.durationUs = durationUs;
    this.sampleCount = offsets.length;
    if (flags.length > 0) {
      // mark the last sample
      int i = flags.length - 1;
      // This writes into the caller's flags array, because the reference is stored without
      // copying.
      flags[i] |= 536870912;
    }

  }

  public final int findSyncSample(long timeUs) {
    long[] timestamps = this.timestamps;
    // Scans forward from the index binarySearchCeil gives for timeUs to the first sample whose
    // lowest flag bit is set, and returns -1 if none is found before the end.
    int pivotSampleIndex = Util.binarySearchCeil(timestamps, timeUs, true);
    for (int i = pivotSampleIndex; i < timestamps.length; i++) {
      if ((flags[i] & 1) != 0) {
        return i;
      }
    }
    return -1;
  }
}
