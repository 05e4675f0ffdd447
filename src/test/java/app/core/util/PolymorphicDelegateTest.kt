/*
 * Exercises PolymorphicDelegate, whose constructor arguments (usually an integer kind and a target
 * object) choose which of many roles the instance plays. Each test wraps a real platform or
 * library object and checks the effect through that object. Protobuf output is read back by
 * CodedInputStream, header readers pull fields from byte streams, and insets become view padding.
 * Other roles cover a future's completer, content and resource loaders, font style, pointer
 * history, measurement params and menu callbacks. Some roles keep state between calls, as the
 * pointer test shows across three events.
 */
package app.core.util

import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.core.provider.FontsContractCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedInputStream
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.ExtensionRegistryLite
import androidx.test.core.app.ApplicationProvider
import futures.ChainedFuture
import imageheader.EndOfFileException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import layout.InsetPaddingState
import measurement.MeasurementService
import measurement.ServiceHolder
import modelload.ModelLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pointer.PointerSample
import pointer.PointerUpdate
import pointer.PositionMapper
import pointer.RawPointerEvent
import uk.co.alnolia.colleaguehub.R

@RunWith(RobolectricTestRunner::class)
class PolymorphicDelegateTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun protobufWriterBytesParseBackWithTheProtobufReader() {
        val out = ByteArrayOutputStream()
        val coded = CodedOutputStream.newInstance(out)
        // The writer wraps the coded stream, so bytes reach out only after the flush.
        val writer = PolymorphicDelegate(coded)
        writer.writeInt32Field(1, -7)
        writer.writeSInt32Field(2, -3)
        // Argument order differs between writers: most take the field number first, but this one
        // and writeDoubleField and writeUInt64Field take the value first.
        writer.writeSInt64Field(Long.MIN_VALUE, 3)
        writer.writeDoubleField(2.5, 4)
        writer.writeFixed32Field(5, 0x01020304)
        writer.writeBoolField(6, true)
        writer.writeBytesField(7, ByteString.copyFromUtf8("hi"))
        writer.writeMessageField(8, null, PreferencesProto.Value.newBuilder().setInteger(42).build())
        writer.writeGroupField(9, null, PreferencesProto.Value.newBuilder().setString("g").build())
        writer.writeUInt64Field(-1L, 10)
        coded.flush()

        val input = CodedInputStream.newInstance(out.toByteArray())
        // Each tag is the field number shifted left by 3, or'd with the wire type: 0 for varint, 1
        // for 64-bit, 5 for 32-bit, 2 for length-delimited and 3 for a group start.
        assertEquals(1 shl 3, input.readTag()); assertEquals(-7, input.readInt32())
        // Zigzag encoding lets -3 come back exactly through readSInt32.
        assertEquals(2 shl 3, input.readTag()); assertEquals(-3, input.readSInt32())
        assertEquals(3 shl 3, input.readTag()); assertEquals(Long.MIN_VALUE, input.readSInt64())
        assertEquals((4 shl 3) or 1, input.readTag()); assertEquals(2.5, input.readDouble(), 0.0)
        assertEquals((5 shl 3) or 5, input.readTag()); assertEquals(0x01020304, input.readFixed32())
        assertEquals(6 shl 3, input.readTag()); assertTrue(input.readBool())
        assertEquals((7 shl 3) or 2, input.readTag()); assertEquals("hi", input.readBytes().toStringUtf8())
        assertEquals((8 shl 3) or 2, input.readTag())
        // The message field is length-delimited, so it is read as bytes and parsed separately.
        assertEquals(42, PreferencesProto.Value.parseFrom(input.readBytes()).integer)
        assertEquals((9 shl 3) or 3, input.readTag())
        val group = PreferencesProto.Value.newBuilder()
        // readGroup consumes fields up to the matching end-group tag for field 9.
        input.readGroup(9, group, ExtensionRegistryLite.getEmptyRegistry())
        assertEquals("g", group.string)
        assertEquals(10 shl 3, input.readTag()); assertEquals(-1L, input.readUInt64())
        // Nothing follows field 10, so the stream ends exactly here.
        assertTrue(input.isAtEnd)
        // A null output stream is rejected at construction.
        assertThrows(NullPointerException::class.java) { PolymorphicDelegate(null as CodedOutputStream?) }
    }

    @Test
    fun headerReaderReadsPngAndJpegHeaders() {
        // PNG: signature, then the IHDR chunk's length and type.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 0x49, 0x48, 0x44, 0x52)
        // Kind 0 over a stream reads big-endian, so the first two bytes come back as 0x8950.
        val pngReader = PolymorphicDelegate(0, ByteArrayInputStream(png))
        assertEquals(0x8950, pngReader.readUInt16())
        assertEquals(0x4E47, pngReader.readUInt16())
        assertEquals(6L, pngReader.skipBytes(6))
        // After 4 bytes read and 6 skipped, the next pair is 0x00 0x0D, so readUInt16 gives 13.
        assertEquals(0x0D, pngReader.readUInt16())
        val type = ByteArray(8)
        // readFully asks for 8 bytes but only 4 remain, so it returns the short count instead of
        // failing.
        assertEquals(4, pngReader.readFully(type, 8))
        assertEquals("IHDR", String(type, 0, 4))

        // JPEG: SOI, then an APP0 marker whose segment is 16 bytes long.
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 0, 0x10, 0x4A, 0x46, 0x49, 0x46, 0)
        val jpegReader = PolymorphicDelegate(0, ByteArrayInputStream(jpeg))
        assertEquals(0xFFD8, jpegReader.readUInt16())
        // readShort consumes a single byte per call here, giving 0xFF and then 0xE0.
        assertEquals(0xFF.toShort(), jpegReader.readShort())
        assertEquals(0xE0.toShort(), jpegReader.readShort())
        assertEquals(16, jpegReader.readUInt16())
        // Six of the 11 bytes are read, so skipping 14 reports the 5 that remain.
        assertEquals(5L, jpegReader.skipBytes(14))
        // At end of stream readShort throws EndOfFileException instead of returning a sentinel.
        assertThrows(EndOfFileException::class.java) { jpegReader.readShort() }
    }

    @Test
    fun windowInsetsBecomePadding() {
        val view = View(context).apply { setPadding(10, 20, 30, 40) }
        // Kind 0 with an InsetPaddingState adds the system bar insets to the padding the view
        // started with.
        ViewCompat.setOnApplyWindowInsetsListener(view, PolymorphicDelegate(0, InsetPaddingState(view)))
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build()
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        // Left, top and right grow by 1, 2 and 3, but bottom stays at 40, so the bottom inset is
        // not applied.
        assertEquals(listOf(11, 22, 33, 40), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
    }

    @Test
    fun futureResolverSetsTheCompleterOnce() {
        val chain = ChainedFuture()
        chain.completer!!.set("done")
        assertEquals("done", chain.get())
        // The chain's completer has already been used, so attaching it again through the delegate
        // throws.
        assertThrows(IllegalStateException::class.java) { PolymorphicDelegate(0, chain).attachCompleter(chain.completer!!) }
    }

    @Test
    fun modelLoadersOpenLocalUrisAndResources() {
        val file = File(context.cacheDir, "img.bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // With a content resolver, the loader opens file URIs as an InputStream and never calls
        // the factory on this path.
        val uriLoader = PolymorphicDelegate(0, context.contentResolver).createLoader { _, _ -> error("not needed") }
        val fetcher = uriLoader.fetcherFor(Uri.fromFile(file))!!
        assertArrayEquals(byteArrayOf(1, 2, 3), (fetcher.loadData() as InputStream).use { it.readBytes() })
        fetcher.cleanup()
        // A remote URI gets no fetcher.
        assertEquals(null, uriLoader.fetcherFor(Uri.parse("https://example.com/a.png")))

        val asked = ArrayList<Any>()
        // Kind 20 with Resources turns a resource id into an android.resource URI and hands it to
        // the inner loader that the factory builds.
        val resourceLoader = PolymorphicDelegate(20, context.resources).createLoader { _, _ ->
            object : ModelLoader {
                override fun fetcherFor(model: Any) = null.also { asked.add(model) }
            }
        }
        resourceLoader.fetcherFor(android.R.drawable.ic_delete)
        assertEquals(Uri.parse("android.resource://android/drawable/ic_delete"), asked.single())

        val bytes = byteArrayOf(5, 6)
        // wrapBuffer does not copy the array: a later write to bytes shows up in the buffer.
        val buffer = PolymorphicDelegate(0).wrapBuffer(bytes) as ByteBuffer
        bytes[0] = 9
        assertEquals(9.toByte(), buffer.get(0))
        assertEquals(ByteBuffer::class.java, PolymorphicDelegate(0).bufferClass())
    }

    @Test
    fun styleExtractionReadsWeightAndItalic() {
        val font = FontsContractCompat.FontInfo(Uri.EMPTY, 0, 700, true, 0)
        // For a FontInfo, the width accessor gives the weight, 700, and the checked accessor gives
        // the italic flag.
        assertEquals(700, PolymorphicDelegate(0).getItemWidth(font))
        assertTrue(PolymorphicDelegate(0).isItemChecked(font))
    }

    @Test
    fun pointerEventsCarryEachPointersPreviousState() {
        // Kind 8 keeps per-pointer state between events, so each change reports the pointer's last
        // down flag, position and uptime.
        val producer = PolymorphicDelegate(8)
        val mapper = PositionMapper { it + 1 }
        val press = producer.processEvent(RawPointerEvent(listOf(PointerSample(1, 10, 100, 200, true, 1f, 1))), mapper)
        val pressed = press.changes[1] as PointerUpdate
        // A first press has no earlier down state.
        assertFalse(pressed.previousDown)
        assertEquals(100L, pressed.previousPosition)
        val lift = producer.processEvent(RawPointerEvent(listOf(PointerSample(1, 20, 150, 250, false, 0f, 1))), mapper)
        val lifted = lift.changes[1] as PointerUpdate
        // The lift sees the press as its previous state, including the press time 10.
        assertTrue(lifted.previousDown)
        assertEquals(201L, lifted.previousPosition)
        assertEquals(10L, lifted.previousUptime)
        val again = producer.processEvent(RawPointerEvent(listOf(PointerSample(1, 30, 5, 5, true, 1f, 1))), mapper)
        // After the lift, a new press again starts with previousDown false.
        assertFalse((again.changes[1] as PointerUpdate).previousDown)
    }

    @Test
    fun measurementKeepsScreenParamsUntilTheyExpire() {
        // Params expire 3000 ms after they are recorded, per the settings entry.
        val service = MeasurementService(
            MeasurementService.Scheduler(null), MeasurementService.Preferences(),
            MeasurementService.Settings(mapOf("measurement.params_expiry_ms" to 3000L)), MeasurementService.Logger(),
        )
        val measurement = PolymorphicDelegate(0, service)
        assertFalse(measurement.isSessionExpired())
        measurement.recordScreenParams(Bundle().apply { putString("a", "1") }, "home")
        // The screen name and the bundle are joined into one string and kept as pending.
        assertEquals("home?a=1", service.preferences.pendingParams.get())
        assertTrue(measurement.hasPendingEvent())
        assertFalse(measurement.isSessionExpired())
        // Backdating the record time by 5000 ms, past the 3000 ms expiry, makes the session read
        // as expired.
        service.preferences.pendingParamsTime.set(System.currentTimeMillis() - 5000)
        assertTrue(measurement.isSessionExpired())

        PolymorphicDelegate(0, ServiceHolder(service)).logEventWithArgs(2, "Upload failed", listOf(503), false, false)
        // The error is logged under the tag FA, with the message and argument joined by a comma.
        assertEquals("Upload failed, 503", ShadowLog.getLogsForTag("FA").single { it.type == android.util.Log.ERROR }.msg)
    }

    @Test
    fun toolbarMenuCallbackPreparesProvidersAndForwardsClicks() {
        val themed = ContextThemeWrapper(context, R.style.Theme_AppCompat_Light)
        val clicked = ArrayList<MenuItem>()
        var prepared = 0
        // Pairs the toolbar with an outer menu callback and a list of menu providers.
        val state = ToolbarMenuState(Toolbar(themed), object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem) = clicked.add(item)
            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        state.providers.add(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}
            override fun onPrepareMenu(menu: Menu) { prepared++ }
            override fun onMenuItemSelected(menuItem: MenuItem) = false
        })
        val menu = MenuBuilder(themed)
        val share = menu.add("Share")
        // Kind 4 forwards item selection to the outer callback and prepares every provider on a
        // mode change.
        menu.setCallback(PolymorphicDelegate(4, state))
        assertTrue(menu.performItemAction(share, 0))
        // The click reaches the outer callback exactly once, with the same item.
        assertSame(share, clicked.single())
        menu.changeMenuMode()
        // The single mode change called onPrepareMenu once on the one provider.
        assertEquals(1, prepared)
    }

    @Test
    fun popupCallbackRemembersTheOpenedSubmenu() {
        val themed = ContextThemeWrapper(context, R.style.Theme_AppCompat_Light)
        val root = MenuBuilder(themed)
        val sub = root.addSubMenu(0, 7, 0, "More") as SubMenuBuilder
        val opened = ArrayList<MenuBuilder>()
        val closed = ArrayList<MenuBuilder>()
        val state = OverflowPopupState(root, object : MenuPresenter.Callback {
            override fun onOpenSubMenu(subMenu: MenuBuilder) = opened.add(subMenu)
            override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) { closed.add(menu) }
        })
        // Kind 0 with OverflowPopupState handles submenu open and close events from the popup.
        val popup = PolymorphicDelegate(0, state)
        // The root menu is not a submenu, so it is refused; the submenu is accepted and its item
        // id 7 is recorded.
        assertFalse(popup.onOpenSubMenu(root))
        assertTrue(popup.onOpenSubMenu(sub))
        assertEquals(7, state.openSubMenuId)
        popup.onCloseMenu(sub, true)
        // Closing is passed to the outer callback with the same menu.
        assertSame(sub, closed.single())
    }
}
