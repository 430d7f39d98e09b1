package netutil

import android.os.Build

import ee.ChannelProducer

import fe.Closed
import fe.FlowCollector

import ia.Clock

import x6.StackTraceTrimmer

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.CancellationException

class CommonUtils : Clock, StackTraceTrimmer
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
         * Emits every element received from the producer's channel to [collector]. When [consume]
         * is set, the producer is cancelled afterwards, with the failure as cause if collecting failed.
         */
        suspend fun <T> emitAll(collector: FlowCollector<T>, producer: ChannelProducer<T>, consume: Boolean)
        {
            // A closed collector rethrows its stored error before the try block, so the producer
            // is not cancelled in that case.
            if (collector is Closed) throw collector.error

            var failure: Throwable? = null
            try {
                val iterator = producer.channel.ElementIterator()
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (e: Throwable) {
                // Kept so the finally block can give it to the producer as the cancellation cause.
                // The original exception still propagates.
                failure = e
                throw e
            } finally {
                if (consume) {
                    var cancellation: CancellationException? = null
                    if (failure != null) {
                        // A CancellationException is passed on unchanged. Any other failure is
                        // wrapped, so the producer only ever receives a CancellationException.
                        cancellation = failure as? CancellationException
                        if (cancellation == null) {
                            val wrapped = CancellationException("Channel was consumed, consumer had failed")
                            wrapped.initCause(failure)
                            cancellation = wrapped
                        }
                    }
                    // After normal completion the argument is null.
                    producer.cancel(cancellation)
                }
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
        fun isNullOrEmpty(text: String?): Boolean
        {
            return null === text || "" == text
        }

        /**
         * Return the SHA-1 hex string for the given character sequence, or an empty string if it
         * is not usable.
         */
        fun sha1Hex(text: String?): String
        {
            val digest = when {
                // Text that fails the check yields "" without hashing.
                StringGuard.isUsable(text).not()    -> return ""
                StringGuard.isUsable("SHA-1").not() -> byteArrayOf()
                StringGuard.isUsable(text)          -> {
                    try {
                        val instance = MessageDigest.getInstance("SHA-1")
                        // Kotlin's toByteArray encodes the text as UTF-8.
                        instance.update(text!!.toByteArray())
                        instance.digest()
                    } catch (_: NoSuchAlgorithmException) {
                        // If the platform lacks SHA-1, the digest is empty and the method returns
                        // "".
                        byteArrayOf()
                    }
                }
                else                                -> byteArrayOf()
            }

            // A SHA-1 digest is 20 bytes, which gives 40 lowercase hex characters.
            val sb = StringBuilder(2 * digest.size)
            for (b in digest) {
                // The mask stops sign extension. Byte -1 becomes 255 and prints "ff", not
                // "ffffffff".
                sb.append(
                        String.format(
                                Locale.US,
                                "%02x",
                                b.toInt() and 0xff
                        )
                )
            }
            return sb.toString()
        }

        /**
         * Returns `true` if `text` starts with the specified prefix; otherwise, return `false`.
         *
         * @param text   The complete string.
         * @param prefix The prefix expected to be at the head of text.
         * @return `true` if `text` starts with the specified prefix; otherwise, `false`.
         */
        fun hasPrefix(text: String?, prefix: String?): Boolean
        {
            if (null === text || null === prefix) return false
            // An empty prefix matches any non-null text.
            return text.length >= prefix.length && text.startsWith(prefix)
        }

        /**
         * Return the device model without whitespace.
         */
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
         * Maps a zero-based index to the matching value of 1 to 6.
         */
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

    override fun currentTimeMillis(): Long
    {
        return System.currentTimeMillis()
    }

    /**
     * Collapses blocks of frames that repeat right after themselves: a block is kept until it has
     * occurred ten times in a row, further repeats are dropped. Returns the original array if
     * nothing was dropped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement>
    {
        // Holds the index where each frame last started a step. The span from there to the current
        // index is the candidate block.
        val lastIndexes = HashMap<StackTraceElement, Int>()
        val buffer = arrayOfNulls<StackTraceElement>(elements.size)
        var count = 0
        // Counts consecutive occurrences of the block, including the first, so at most ten copies
        // survive.
        var repeats = 1
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            val previous = lastIndexes[element]
            var last = index
            var length = 0
            var repeated = false
            if (previous != null) {
                length = index - previous
                // A match needs a full block of frames ahead. A block cut off by the array end is
                // treated as a plain frame.
                if (index + length <= elements.size) {
                    repeated = true
                    for (offset in 0 until length) {
                        if (elements[previous + offset] != elements[index + offset]) {
                            repeated = false
                            break
                        }
                    }
                }
            }
            if (repeated) {
                // For example, [A, B] repeated 15 times (30 frames) keeps 10 copies, which is 20
                // frames.
                if (repeats < 10) {
                    System.arraycopy(elements, index, buffer, count, length)
                    count += length
                    repeats++
                }
                // The whole matched block is skipped, whether it was copied or dropped.
                last = index + length - 1
            } else {
                // A frame that starts no repeat is copied on its own and resets the count.
                buffer[count] = elements[index]
                count++
                repeats = 1
            }
            lastIndexes[element] = index
            index = last + 1
        }

        val trimmed = arrayOfNulls<StackTraceElement>(count)
        System.arraycopy(buffer, 0, trimmed, 0, count)
        // count never exceeds elements.size. When they are equal, the input array itself is
        // returned rather than the copy.
        if (count < elements.size) {
            return trimmed as Array<StackTraceElement>
        }
        return elements
    }
}
