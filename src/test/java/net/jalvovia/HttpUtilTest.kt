/*
 * Robolectric tests cover HttpUtil's static helpers, and an instance whose results depend on its
 * int constructor arguments. The helpers check header names and values, build headers, parse
 * protocols and lenient JSON, look up cipher suites through CipherSuite.INSTANCES, construct
 * collections, hand out loggers, take items from the AsyncTimeout queue and restart login. Most
 * checks compare whole exception messages, so any change in HttpUtil's wording breaks them. The
 * timeout test rewires AsyncTimeout's static head directly and holds AsyncTimeout.lock around
 * every awaitTimeout call.
 */
package net.jalvovia

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import httpclient.CipherSuite
import logging.nop.NoOpLogger
import okhttp3.Protocol
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timeout.AsyncTimeout
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import java.io.IOException
import java.io.StringReader
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    /**
     * Runs block, requires it to throw IllegalArgumentException, and returns the message so
     * callers can compare it whole.
     */
    private fun failure(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message

    @Test
    fun checksHeadersAndBuildsThemTrimmed() {
        HttpUtil.checkName("X-Store")
        // A tab and a space are accepted inside a value, while a space inside a name is rejected
        // just below.
        HttpUtil.checkValue("a\tb c", "X-Store")
        // The position is zero-based and the char is printed as two-digit lowercase hex. The space
        // in "X Store" sits at index 1 and is reported as 0x20.
        assertEquals("Unexpected char 0x20 at 1 in header name: X Store", failure { HttpUtil.checkName("X Store") })
        assertEquals("name is empty", failure { HttpUtil.checkName("") })
        // For an ordinary header the value follows a colon, newline included. The newline sits at
        // index 3 of "abc\n".
        assertEquals("Unexpected char 0x0a at 3 in X-Store value: abc\n", failure { HttpUtil.checkValue("abc\n", "X-Store") })
        // a sensitive header's value stays out of the message
        assertEquals("Unexpected char 0x0a at 6 in Authorization value", failure { HttpUtil.checkValue("Bearer\n", "Authorization") })

        // headersOf trims every name and value, yet the caller's array keeps its spaces, as the
        // assertion after next checks.
        val input = arrayOf(" Accept ", " text/plain ", "X-Store", "1234")
        assertArrayEquals(arrayOf("Accept", "text/plain", "X-Store", "1234"), HttpUtil.headersOf(*input).namesAndValues)
        assertEquals(" Accept ", input[0])
        // A single argument cannot pair a name with a value, so any odd count is rejected.
        assertEquals("Expected alternating header names and values", failure { HttpUtil.headersOf("Accept") })
        // A non-ASCII letter in a name fails the same check as a space. Here é is 0xe9 at index 1.
        assertEquals("Unexpected char 0xe9 at 1 in header name: Cé", failure { HttpUtil.headersOf("Cé", "1") })
    }

    @Test
    fun parsesProtocolsAndLenientJson() {
        assertEquals(Protocol.HTTP_2, HttpUtil.parseProtocol("h2"))
        assertEquals(Protocol.HTTP_1_1, HttpUtil.parseProtocol("http/1.1"))
        // Only the exact protocol tokens are known. Any other token is an IOException whose
        // message names it.
        assertEquals("Unexpected protocol: http/2", assertThrows(IOException::class.java) { HttpUtil.parseProtocol("http/2") }.message)

        // The JSON has unquoted names and single-quoted strings, so it parses only in lenient
        // mode.
        val reader = JsonReader(StringReader("{store: '1234', open: true}"))
        val json = HttpUtil.parseJson(reader) as JsonObject
        assertEquals("1234", json["store"].asString)
        assertTrue(json["open"].asBoolean)
        // The reader is not lenient afterwards, so parseJson puts back the reader's earlier
        // setting.
        assertFalse(reader.isLenient)
    }

    @Test
    fun looksUpCipherSuitesConstructsAndLogsNothing() {
        // Registers a suite under its SSL_ name through a separate HttpUtil(0). The returned
        // object is what later lookups must yield.
        val ssl = HttpUtil.registerCipherSuite(HttpUtil(0), "SSL_RSA_WITH_TEST")
        val util = HttpUtil(0)
        // the TLS_ name falls back to the SSL_ one and is kept under the name asked for
        assertSame(ssl, util.forJavaName("TLS_RSA_WITH_TEST"))
        assertSame(ssl, CipherSuite.INSTANCES["TLS_RSA_WITH_TEST"])
        // A name with neither prefix creates a new suite with that javaName. It is cached, so the
        // second lookup returns the same object.
        val plain = util.forJavaName("RSA_WITH_OTHER")
        assertEquals("RSA_WITH_OTHER", plain.javaName)
        assertSame(plain, util.forJavaName("RSA_WITH_OTHER"))

        // The first int picks the collection type: 0 in the one-argument form gives a
        // ConcurrentHashMap, 2 and 18 give a TreeSet, and 5 gives a ConcurrentSkipListMap.
        assertTrue(HttpUtil(0).construct() is ConcurrentHashMap<*, *>)
        assertTrue(HttpUtil(2, 0).construct() is TreeSet<*>)
        assertTrue(HttpUtil(18, 0).construct() is TreeSet<*>)
        assertTrue(HttpUtil(5, 0).construct() is ConcurrentSkipListMap<*, *>)
        // Every logger name is answered with the shared NoOpLogger, so nothing is logged.
        assertSame(NoOpLogger.INSTANCE, util.getLogger("okhttp3.OkHttpClient"))
    }

    @Test
    fun takesTheTimedOutHeadOfTheQueue() {
        // late falls due 50 ms from now (50_000_000 ns). due expired 1 ns ago and sits first after
        // the head node.
        val late = AsyncTimeout().apply { timeoutAt = System.nanoTime() + 50_000_000L }
        val due = AsyncTimeout().apply { timeoutAt = System.nanoTime() - 1; next = late }
        AsyncTimeout.head = AsyncTimeout().apply { next = due }
        // The finally releases the lock even when an assertion fails, so later tests are not
        // blocked.
        AsyncTimeout.lock.lock()
        try {
            // An expired node is removed from the queue, its next is cleared, and the head is
            // relinked to late.
            assertSame(due, HttpUtil.awaitTimeout())
            assertNull(due.next)
            assertSame(late, AsyncTimeout.head!!.next)
            // the next one is not due yet: it waits for it and reports nothing
            assertNull(HttpUtil.awaitTimeout())
            // The previous call waited until late's time, so late is now due and is removed and
            // returned.
            assertSame(late, HttpUtil.awaitTimeout())
        } finally {
            AsyncTimeout.lock.unlock()
        }
    }

    @Test
    fun startsLoginForLogoutAndAfterABiometricError() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // startLogout is given an Application context, so the started intent is read from the
        // application's shadow.
        HttpUtil.startLogout(app)
        val logout = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, logout.component!!.className)
        assertTrue(logout.getBooleanExtra("IS_LOGOUT", false))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        // Started from an activity, the intent is recorded on that activity's shadow.
        HttpUtil.restartLoginAfterBiometricError(activity)
        val retry = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, retry.component!!.className)
        assertTrue(retry.getBooleanExtra("IS_BIOMETRIC_ERROR", false))
    }
}
