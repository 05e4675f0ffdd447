/*
 * Groups unrelated helpers behind one class whose variant field selects behaviour in the instance
 * methods. The companion holds stateless checks and shared-registry helpers. Header names and
 * values are validated character by character before headersOf builds a Headers. Cipher suites are
 * cached in the shared CipherSuite.INSTANCES map, and awaitTimeout pulls expired entries from the
 * AsyncTimeout queue.
 */
package net.jalvovia

import android.content.Context
import android.content.Intent
import android.os.Build
import capability.Capability
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.stream.JsonReader
import com.google.gson.internal.Streams
import androidx.appcompat.app.AppCompatActivity
import httpclient.CipherSuite
import httpclient.Headers
import okhttp3.Protocol
import httpclient.internal.Util
import logging.Logger
import logging.LoggerFactory
import logging.nop.NoOpLogger
import platform.PlatformSupport
import runtime.RuntimeInfo
import timeout.AsyncTimeout
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import java.io.IOException
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.TimeUnit

class HttpUtil(@JvmField var variant: Int) :
    LoggerFactory,
    ObjectConstructor<Any>,
    Capability {

    /**
     * Clamps the variant: values below 3, above 20 or equal to 18 become 1. So (2, 0) and (18, 0)
     * give 1 while (5, 0) keeps 5, and this constructor can never yield variant 0.
     */
    constructor(variant: Int, ignored: Int): this(if (variant < 3 || variant > 20 || variant == 18)
        1
    else
        variant)

    companion object {

        // Registers unconditionally, replacing any suite already stored under javaName.
        @JvmStatic
        fun registerCipherSuite(owner: HttpUtil, javaName: String): CipherSuite {
            val cipherSuite = CipherSuite(javaName)
            CipherSuite.INSTANCES[javaName] = cipherSuite
            return cipherSuite
        }


        // Returns the expired node after unlinking it, the head itself when the queue stayed empty
        // for the full idle timeout, or null when it only waited and the caller should look again.
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): AsyncTimeout? {
            // Get the entry at the head of the queue.
            val node = AsyncTimeout.head!!.next
            val startNanos = System.nanoTime()
            if (node == null) {
                AsyncTimeout.condition.await(AsyncTimeout.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                // Both emptiness and elapsed time are rechecked after waking, because the wait can
                // end early or a node can be added meanwhile.
                return if (AsyncTimeout.head!!.next == null && System.nanoTime() - startNanos >= AsyncTimeout.IDLE_TIMEOUT_NANOS) {
                    AsyncTimeout.head
                } else {
                    null // The idle timeout has not yet elapsed.
                }
            }
            // The head of the queue is still in the middle of its timeout.
            val waitNanos = node.timeoutAt - startNanos
            // E.g. a timeoutAt 500ns after startNanos waits 500ns and returns null without
            // removing anything, so the caller repeats the check after the wait.
            if (waitNanos > 0L) {
                AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // The head of the queue has timed out. Remove it.
            AsyncTimeout.head!!.next = node.next
            node.next = null
            return node
        }

        // Accepts only visible ASCII, '!' (0x21) to '~' (0x7E). So "X-Id" passes while "X Id"
        // fails at index 1 with char 0x20, and an empty name fails before the loop.
        @JvmStatic
        fun checkName(name: String) {
            require(name.isNotEmpty()) { "name is empty" }
            var index = 0
            while (index < name.length) {
                val c = name[index]
                if (c !in '!'..'~') {
                    throw IllegalArgumentException(Util.format(
                            "Unexpected char %#04x at %d in header name: %s",
                            c.code,
                            Integer.valueOf(index),
                            name))
                }
                index++
            }
        }

        @JvmStatic
        fun checkValue(value: String, name: String) {
            var index = 0
            while (index < value.length) {
                val c = value[index]
                // Values also allow space and tab but no other control or non-ASCII chars; an
                // empty value passes.
                if (c == '\t' || c in ' '..'~') {
                    index++
                } else {
                    var msg: String =
                        Util.format("Unexpected char %#04x at %d in %s value",
                            c.code,
                            Integer.valueOf(index),
                            name)
                    // Sensitive header values are left out of the message so they do not appear in
                    // the exception text.
                    if (!Util.isSensitiveHeader(name)) {
                        msg = "$msg: $value"
                    }
                    throw IllegalArgumentException(msg)
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parseProtocol(protocol: String): Protocol {
            // Matching is exact and case sensitive, so "HTTP/1.1" throws IOException.
            return when (protocol) {
                "http/1.0" -> Protocol.HTTP_1_0
                "http/1.1" -> Protocol.HTTP_1_1
                "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
                "h2" -> Protocol.HTTP_2
                "spdy/3.1" -> Protocol.SPDY_3
                "quic" -> Protocol.QUIC
                else -> throw IOException("Unexpected protocol: $protocol")

            }
        }

        @JvmStatic
        fun headersOf(vararg inputHeaders: String): Headers {
            require(inputHeaders.size % 2 == 0) { "Expected alternating header names and values" }
            // Works on a copy so trimming does not alter the caller's array.
            val headers = inputHeaders.clone() as Array<String>
            var index = 0

            while (index < headers.size) {
                require(headers[index] != null) { "Headers cannot be null" }
                headers[index] = headers[index].trim()
                index++
            }

            // Validation runs on trimmed pairs, so ("  A ", " b") is stored as "A", "b"; an odd
            // count already failed in the require above.
            for (i in headers.indices step 2) {
                val name: String = headers[i]
                val value: String = headers[i + 1]
                checkName(name)
                checkValue(value, name)
            }
            return Headers(headers)
        }

        @JvmStatic
        fun parseJson(json: JsonReader): JsonElement {
            val oldLenient = json.isLenient
            // Leniency is forced on for the parse, and the caller's setting is restored in finally
            // even when parsing throws. Only stack overflow and out-of-memory errors are wrapped;
            // other exceptions propagate unchanged.
            json.isLenient = true
            return try {
                Streams.parse(json)
            } catch (e: StackOverflowError) {
                throw JsonParseException("Failed parsing JSON source: $json to Json", e)
            } catch (e: OutOfMemoryError) {
                throw JsonParseException("Failed parsing JSON source: $json to Json", e)
            } finally {
                json.isLenient = oldLenient
            }
        }

        // CLEAR_TOP with NEW_TASK brings an existing login activity to the top, finishing
        // activities above it, and allows starting from a non-activity context. The boolean extra
        // marks why login was reopened.
        @JvmStatic
        fun restartLoginAfterBiometricError(context: AppCompatActivity) {
            val intent =
                Intent(context, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("IS_BIOMETRIC_ERROR", true)
                }
            context.startActivity(intent)
        }

        // Same launch as above but marked with the logout extra instead; context may be any
        // Context.
        @JvmStatic
        fun startLogout(context: Context) {
            val intent =
                Intent(context, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("IS_LOGOUT", true)
                }
            context.startActivity(intent)
        }

    }

    /**
     * Every name gets the same no-op logger.
     */
    override fun getLogger(name: String): Logger {
        return NoOpLogger.INSTANCE
    }
    /**
     * Only variant 0 reports 16; every other variant, including all from the clamping constructor,
     * reports 8.
     */
    fun size() = when(variant) {
        0 -> 16
        else -> 8
    }
    /**
     * Synchronized on this instance. A miss under javaName tries the name with the other prefix,
     * so "TLS_X" can reuse a suite cached as "SSL_X", and the result is cached under javaName so
     * later calls hit directly.
     */
    @Synchronized 
    fun forJavaName(javaName: String): CipherSuite {
        val cipherSuite: CipherSuite? = CipherSuite.INSTANCES[javaName]
        return when {
            cipherSuite != null -> cipherSuite
            else -> {
                // Cipher suites may be registered under either the TLS_ or the SSL_ prefix.
                val secondaryName: String =
                    if (javaName.startsWith("TLS_")) {
                        "SSL_${javaName.substring(4)}"
                    } else if (javaName.startsWith("SSL_")) {
                        "TLS_${javaName.substring(4)}"
                    } else {
                        javaName
                    }
                // Names without either prefix repeat the first lookup and so always create a new
                // suite.
                val result: CipherSuite = CipherSuite.INSTANCES[secondaryName] ?: CipherSuite(javaName)
                CipherSuite.INSTANCES[javaName] = result
                result
            }
        }
    }

    /**
     * Returns a fresh empty container on each call: variant 0 a ConcurrentHashMap, 1 a TreeSet (so
     * every clamped variant), anything else a ConcurrentSkipListMap.
     */
    override fun construct(): Any {
        return when (variant) {
            0 -> ConcurrentHashMap<Any, Any>()
            1 -> TreeSet<Any>()
            else -> ConcurrentSkipListMap<Any, Any>()
        }
    }
    /**
     * Variant 14 defers to the platform flag; every other variant needs an Android runtime at API
     * 29 or higher.
     */
    fun isSupported() = when(variant) {
        14 -> PlatformSupport.isSupported
        else -> RuntimeInfo.isAndroid() && Build.VERSION.SDK_INT >= 29
    }

}
