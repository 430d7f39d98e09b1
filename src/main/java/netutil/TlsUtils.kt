/*
 * Exports the certificates trusted by the platform's default trust store as a PEM bundle file in
 * the app's cache directory. extractCaBundle takes the default X509 trust manager, Base64-encodes
 * each accepted issuer's DER bytes, folds the text into 64-character lines between certificate
 * markers, buffers the whole bundle in memory, and only then writes the file. hashLong folds a
 * 64-bit value into an int.
 */
package netutil

import android.content.Context
import android.util.Base64

import java.io.File
import java.io.FileWriter
import java.io.StringWriter
import java.security.KeyStore
import java.util.Locale

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TlsUtils
{

    /**
     * Writes the PEM-encoded certificates accepted by the default trust manager to
     * `ca_bundle.pem` in the cache directory and returns that file.
     */
    @Throws(
            Exception::class
    )
    @JvmStatic
    fun extractCaBundle(context: Context): File
    {
        try {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())

            // A null KeyStore makes the factory load the platform's default trust store.
            tmf.init(null as KeyStore?)

            var trustManager: X509TrustManager? = null

            // Only the first X509TrustManager found is used; any other managers are ignored.
            for (manager in tmf.trustManagers) {
                if (manager is X509TrustManager) {
                    trustManager = manager
                    break
                }
            }

            if (trustManager == null) {
                throw IllegalStateException("X509TrustManager Not Exist!!")
            }

            val acceptedIssuers = trustManager.acceptedIssuers

            val outputWriter = StringWriter()


            for (i in acceptedIssuers.indices) {
                val bytes = acceptedIssuers[i].encoded

                // base64 version of cert.
                val fold  = Base64.encodeToString(
                        bytes,
                        Base64.NO_WRAP
                )

                val LINE_LEN = 64
                fun fold(fold: String): String
                {
                    val out = StringBuilder()
                    var line: Int
                    var pos  = 0

                    // splits the Base64 text into lines of 64 characters
                    while (pos < fold.length) {
                        // For 150 Base64 characters this emits 0–64, 64–128 and 128–150, with a
                        // newline between pieces but none after the last; the END marker's leading
                        // newline ends the final line.
                        line = minOf(
                                pos + LINE_LEN,
                                fold.length
                        )
                        out.append(
                                fold.substring(
                                        pos,
                                        line
                                )
                        )
                        if (line < fold.length) out.append('\n')
                        pos += LINE_LEN
                    }
                    return out.toString()
                }

                // The trailing blank line separates this certificate from the next one.
                val formattedCert = "-----BEGIN CERTIFICATE-----\n" +
                        fold(
                                fold
                        ) +
                        "\n-----END CERTIFICATE-----\n\n"

                outputWriter.write(
                        formattedCert
                )
            }

            val crtFile = File(
                    context.cacheDir, "ca_bundle.pem"
            )

            try {
                // FileWriter replaces any earlier contents of the file, and use closes it even
                // when the write fails.
                FileWriter(
                        crtFile
                ).use { writer ->
                    val operational = outputWriter.toString()

                    writer.write(operational)
                }
            } catch (e: Exception) {
                throw Exception(
                        "FileWriter failed", e
                )
            }

            return crtFile
        } catch (e: Exception) {
            // This also catches the FileWriter exception above, so a write failure arrives wrapped
            // twice.
            throw Exception(
                    "Failed extract CA Bundle", e
            )
        }
    }


    // XORs the high 32 bits into the low 32 bits and keeps the low int, e.g. 0x1_00000002 gives 3.
    fun hashLong(
            hash: Long
    ): Int = (hash xor (hash ushr 32)).toInt()
}
