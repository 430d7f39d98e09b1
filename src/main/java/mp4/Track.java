/*
 * Immutable description of one track: its id, type, timescales, duration, format, encryption
 * boxes, and per-sample size and chunk offset arrays, all fixed at construction.
 */
package mp4;

public final class Track {

  public final int trackId;
  public final int type;
  public final long durationUs;
  public final long mediaTimescale;
  public final long movieTimescale;
  public final androidx.media3.common.h_2 format;
  public final int sampleDescriptionIndex;
  public final TrackEncryption[] encryptionBoxes;
  public final int nalUnitLengthFieldLength;
  public final long[] sampleSizes;
  public final long[] chunkOffsets;

  public Track(
      int id,
      int type,
      long durationUs,
      long mediaTimescale,
      long movieTimescale,
      androidx.media3.common.h_2 format,
      int nalUnitLengthFieldLength,
      TrackEncryption[] encryptionBoxes,
      int sampleDescriptionIndex,
      long[] sampleSizes,
      long[] chunkOffsets) {
    // Arguments are stored as given, and arrays by reference. The constructor takes
    // nalUnitLengthFieldLength, encryptionBoxes and sampleDescriptionIndex in an order unlike the
    // field declarations, so positional callers must follow the parameter list.
    this.trackId = id;
    this.type = type;
    this.durationUs = durationUs;
    this.mediaTimescale = mediaTimescale;
    this.movieTimescale = movieTimescale;
    this.format = format;
    this.encryptionBoxes = encryptionBoxes;
    this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
    this.sampleDescriptionIndex = sampleDescriptionIndex;
    this.sampleSizes = sampleSizes;
    this.chunkOffsets = chunkOffsets;
  }
}
