/*
 * Describes a track's encryption settings and, at construction, derives a TrackOutput.CryptoData
 * from the scheme type.
 */
package mp4;

import extractor.TrackOutput;

import util.Logger;
import util.RewardedAdHolder;

public final class TrackEncryption {
  public final boolean encrypted;
  public final String schemeType;
  public final int perSampleIvSize;
  public final byte[] defaultKeyId;
  public final TrackOutput.CryptoData cryptoInfo;

  public TrackEncryption(
      boolean encrypted,
      String schemeType,
      int perSampleIvSize,
      byte[] keyId,
      int defaultEncryptedBlocks,
      int defaultClearBlocks,
      byte[] defaultInitializationVector) {
    // Exactly one case must hold: either a nonzero per-sample IV size with no default IV, or a
    // size of 0 with a default IV.
    RewardedAdHolder.checkArgument(perSampleIvSize == 0 ^ defaultInitializationVector == null);
    this.encrypted = encrypted;
    this.schemeType = schemeType;
    this.perSampleIvSize = perSampleIvSize;
    this.defaultKeyId = defaultInitializationVector;
    // Mode 2 is used for cbc1 and cbcs. Mode 1 is used for cenc, cens, a null scheme and any other
    // value, the last after a warning.
    int cryptoMode = 1;
    if (schemeType != null) {
      switch (schemeType) {
        case "cbc1":
        case "cbcs": {
          cryptoMode = 2;
          break;
        }
        case "cenc":
        case "cens": {
          cryptoMode = 1;
          break;
        }
        default:
        {
          Logger.warn();
          break;
        }
      }
    }
    this.cryptoInfo = new TrackOutput.CryptoData(cryptoMode, keyId, defaultEncryptedBlocks, defaultClearBlocks);
  }
}
