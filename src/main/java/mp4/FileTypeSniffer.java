/*
 * Decides from peeked box headers whether the input looks like a supported file. sniff walks the
 * top-level headers up to a search limit and descends into moov by not skipping its body. It stops
 * at the first moof or mvex and checks ftyp brands against supportedBrands. The result needs a
 * matching brand and a fragmented flag equal to allowJustAMoov.
 */
package mp4;

import extractor.ExtractorInput;

import util.ParsableByteArray;

public final class FileTypeSniffer {
  public static final int[] supportedBrands = {
      1769172845, 1769172786, 1769172787,
      1769172788, 1769172789, 1769172790,
      1769172793, 1635148593, 1752589105,
      1751479857, 1635135537, 1836069937,
      1836069938, 862401121, 862401122,
      862417462, 862417718, 862414134,
      862414646, 1295275552, 1295270176,
      1714714144, 1801741417, 1295275600,
      1903435808, 1297305174, 1684175153,
      1769172332, 1885955686
  };

  public static boolean sniff(ExtractorInput input, boolean allowJustAMoov, boolean allowPpv) {
    long inputLength = input.getLength();
    // The scan covers at most 4096 bytes, or the whole input if it is shorter; an unknown length
    // (-1) also gives 4096.
    int searchLimit = (int) (inputLength != -1L && inputLength <= 4096 ? inputLength : 4096);
    int searchPosition = 0;
    ParsableByteArray buffer = new ParsableByteArray(64);
    boolean isFragmented = false;
    boolean foundGoodFileType = false;
    while (searchPosition < searchLimit) {
      buffer.reset(8);
      if (!input.peekFully(buffer.data, 0, 8, true)) break;

      long atomSize = buffer.readUnsignedInt();
      int atomType = buffer.readInt();
      int boxHeaderSize = 8;
      if (atomSize == 1L) {
        boxHeaderSize = 16;
        // extended size
        input.peekBytes(8, buffer.data, 8);
        buffer.setLimit(16);
        // After the two earlier reads the buffer position is 8, so readLong takes the 64-bit size
        // from bytes 8 to 15.
        atomSize = buffer.readLong();
      } else if (atomSize == 0L) {
        // a size of 0 runs to the end of the input
        long endPosition = input.getLength();
        if (endPosition != -1L) {
          atomSize = endPosition - input.getPosition() + boxHeaderSize;
        }
      }
      if (atomSize < boxHeaderSize) {
        // error
        return false;
      }
      searchPosition += boxHeaderSize;
      if (atomType == 1836019574) {
        // moov

        searchLimit += (int) atomSize;
        // The moov case grows the limit by the box's full size but only moves past its header, so
        // its children are scanned next. For example, a 20000-byte moov raises a 4096 limit to
        // 24096, which stays under a 30000-byte file length.
        if (inputLength != -1 && searchLimit > inputLength) {
          searchLimit = (int) inputLength;
        }
      } else if (atomType == 1836019558 || atomType == 1836475768) {
        // moof or mvex

        isFragmented = true;
        break;
      } else {
        // skip

        if ((searchPosition + atomSize - boxHeaderSize) >= searchLimit) break;
        // jumpSize is the body length; peeking that many bytes below moves the peek position to
        // the next header.
        int jumpSize = (int) (atomSize - boxHeaderSize);
        searchPosition += jumpSize;
        if (atomType == 1718909296) {
          // ftyp

          if (jumpSize < 8) {
            // error
            return false;
          } else {
            buffer.reset(jumpSize);
            input.peekBytes(0, buffer.data, jumpSize);
            int compatibleBrandsCount = jumpSize / 4;
            loop:
            for (int i = 0; i < compatibleBrandsCount; i++) {
              // In an ftyp body, word 1 is the minor version rather than a brand, so a 16-byte
              // body is checked as words 0, 2 and 3.
              if (i == 1) {
                buffer.skipBytes(4);
                continue;
              }
              int brand = buffer.readInt();
              int brandMask = brand >>> 8;
              // '3gp' prefix, or 'heic' when allowed
              if (brandMask != 3368816 && (brand != 1751476579 || !allowPpv)) {
                for (int i2 = 0; i2 < 29; i2++) {
                  if (supportedBrands[i2] == brand) {
                    foundGoodFileType = true;
                    break loop;
                  }
                }
              } else {
                foundGoodFileType = true;
                break;
              }
            }
            if (!foundGoodFileType) {
              // error
              return false;
            }
          }
        } else if (jumpSize != 0) {
          buffer.reset(jumpSize);
          input.peekBytes(0, buffer.data, jumpSize);
        }
      }
    }
    if (!foundGoodFileType || allowJustAMoov != isFragmented) {
      return false;
    }
    return true;
  }
}
