package netutil

import android.os.Build

import java.util.Locale

class CommonUtils
{

    companion object
    {

        /**
         * Returns `true` if neither specified `String` is blank (see [isBlank]) and `text`
         * contains `part`; otherwise, returns `false`.
         *
         * @param text The string to look into.
         * @param part The specified substring.
         * @return `true` if this string contains the specified substring; otherwise, `false`.
         */
        @JvmStatic
        fun containsText(text: String?, part: String?): Boolean
        {
            // A lone space counts as blank here, so containsText("a b", " ") is false. An empty
            // part is never reported as found either.
            return when {
                isBlank(text) -> false
                isBlank(part) -> false
                else          -> text!!.contains(part!!)
            }
        }

        /**
         * Returns `true` if both specified `String` objects are `null`, or both are not `null`
         * and represent the same sequence of characters; otherwise, returns `false`.
         *
         * @param text1 The first string to compare.
         * @param text2 The second string to compare.
         * @return `true` if both are `null` or represent the same sequence of characters;
         * otherwise, returns `false`.
         */
        @JvmStatic
        fun equalsSafe(text1: String?, text2: String?): Boolean
        {

            if (text1 == null && text2 == null) return true

            if (text1 != null && text2 != null) {
                // Strings of different length can never be equal, so the content comparison is
                // skipped.
                if (text1.length == text2.length) {
                    return if (text1 == text2) {
                        true
                    } else {
                        false
                    }
                }
            }

            return false
        }

        /**
         * Returns `true` if both specified `String` objects are `null`, or both are not `null`,
         * have the same length and represent the same sequence of characters ignoring case;
         * otherwise, returns `false`.
         *
         * @param text1 The first string to compare.
         * @param text2 The second string to compare.
         * @return `true` if both are `null` or represent the same sequence of characters ignoring
         * case; otherwise, returns `false`.
         */
        @JvmStatic
        fun equalsIgnoreCaseSafe(text1: String?, text2: String?): Boolean
        {
            if (text1 == null && text2 == null) return true

            if (text1 != null && text2 != null) {
                // As in equalsSafe, strings of unequal length are reported unequal before the
                // case-insensitive comparison runs.
                if (text1.length == text2.length) {
                    return if (text1.equals(text2, true)) {
                        true
                    } else {
                        false
                    }
                }

            }
            return false
        }

        /**
         * Returns `true` if the specified `String` is `null`, has 0 length, or is a single
         * space; otherwise, returns `false`.
         *
         * @param text The string to verify.
         * @return `true` if the specified `String` is `null`, empty or a single space;
         * otherwise, returns `false`.
         */
        @JvmStatic
        fun isBlank(text: String?): Boolean
        {
            // Only the exact strings "" and " " match. Strings such as "  " or "\t" are not blank.
            return (null === text || "" == text || " " == text)
        }


        /**
         * Checks if a given String is null or empty.
         *
         * @param text The String to verify.
         * @return True, if the specified `String` is `null` or isEmpty.
         */
        @JvmStatic
        fun isNullOrEmpty(text: String?): Boolean
        {
            return null === text || "" == text
        }

        /**
         * Returns `true` if `text` starts with the specified prefix; otherwise, return `false`.
         *
         * @param text   The complete string.
         * @param prefix The prefix expected to be at the head of text.
         * @return `true` if `text` starts with the specified prefix; otherwise, `false`.
         */
        @JvmStatic
        fun hasPrefix(text: String?, prefix: String?): Boolean
        {
            if (null === text || null === prefix) return false
            // An empty prefix matches any non-null text.
            return text.length >= prefix.length && text.startsWith(prefix)
        }

        /**
         * Return the device model without whitespace.
         */
        @JvmStatic
        fun getDeviceModel(): String?
        {
            val model = Build.MODEL
            // A null or empty model is returned unchanged.
            if (model != null && model.isNotEmpty()) {
                val result = StringBuilder(model.length)

                // Every whitespace character is dropped, so "Pixel 7 Pro" becomes "Pixel7Pro".
                for (char in model.toCharArray()) {
                    if (!Character.isWhitespace(char)) result.append(char)
                }

                return result.toString()
            }
            return model
        }

        /**
         * Returns `text` with every whitespace character removed; `null` gives "".
         */
        @JvmStatic
        fun trimAllWhitespace(text: String?): String
        {
            if (text == null) return ""
            val result = StringBuilder(text.length)
            for (char in text) {
                if (!Character.isWhitespace(char)) result.append(char)
            }
            return result.toString()
        }

        /**
         * Parses `text` as a decimal int, or returns `defaultValue` when it is not one.
         */
        @JvmStatic
        fun parseToInt(text: String?, defaultValue: Int): Int
        {
            return text?.trim()?.toIntOrNull() ?: defaultValue
        }

        /**
         * Maps a zero-based index to the matching value of 1 to 6.
         */
        @JvmStatic
        fun mapLevel(level: Int): Int
        {
            val levels = intArrayOf(
                    1,
                    2,
                    3,
                    4,
                    5,
                    6
            )

            // Index 0 maps to 1 and index 5 maps to 6, so mapLevel(3) is 4. Negative or larger
            // inputs fall back to 1, so mapLevel(6) is 1.
            for (value in levels) {
                val i = value - 1
                if (i == level) {
                    return value
                }
            }

            // fall back to the default level if it can't be matched
            return 1
        }
    }
}
