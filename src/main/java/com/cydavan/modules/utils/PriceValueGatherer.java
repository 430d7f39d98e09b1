/*
 * Reads a price out of text by scanning right to left, adding each digit times a growing power of
 * ten.
 */
package com.cydavan.modules.utils;

public class PriceValueGatherer {
    private PriceValueGatherer() {
    }

    public static double gather(String priceStr) {
        char[] priceChars = priceStr.toCharArray();
        double result = 0.0d;
        double divider = 1d;
        boolean percentCheck = true;
        for (int ii = priceChars.length - 1; ii >= 0; ii--) {
            switch ((int) priceChars[ii]) {
                case (int) '1':
                case (int) '2':
                case (int) '3':
                case (int) '4':
                case (int) '5':
                case (int) '6':
                case (int) '7':
                case (int) '8':
                case (int) '9':
                case (int) '0':
                    result += ((double) (priceChars[ii] - '0')) * divider;
                    divider *= 10d;
                    break;
                case (int) '.':
                case (int) ',':
                    // Only the first separator with at most two digits after it is a decimal
                    // point: "12.50" becomes 0.5 here, then 12.5; "1,234" skips it and gives 1234.
                    if (percentCheck && divider <= 100) {
                        result /= divider;
                        percentCheck = false;
                        divider = 1d;
                    }
                    break;
                default:
                    // Text after the number is skipped and text before it ends the scan, so "USD
                    // 12.50" returns 12.5.
                    if (result != 0) {
                        return result;
                    }
                    break;
            }
        }

        return result;
    }
}
