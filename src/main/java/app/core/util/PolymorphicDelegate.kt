/*
 * Combines many unrelated callback roles in one class. A type code, set by the constructor, and an
 * untyped target decide what each call does. Most methods cast target to the one kind they expect,
 * so a delegate must only receive calls that match the target it was built with, or the cast
 * throws ClassCastException. The roles shown cover toolbar, overflow-menu and bottom-bar handling,
 * window-inset padding, loader factories, byte reads from an InputStream, protobuf field writes to
 * a CodedOutputStream, pointer tracking in a LongKeyMap, and screen-parameter storage and levelled
 * logging through a measurement service. Type is consulted only by the single-argument
 * constructor, the menu click and mode callbacks, and createLoader.
 */
package app.core.util

import android.content.ContentResolver
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.MessageLite
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import com.bumptech.glide.load.data.LocalUriFetcher
import com.bumptech.glide.load.data.DataFetcher
import com.google.android.material.button.MaterialButtonToggleGroup
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList
import app.camerax.MultiCallback
import app.hub.AnalyticsTracker
import app.hub.NavigationTab
import buttons.ButtonListener
import callbacks.CameraCallbacks
import callbacks.CaptureCompleter
import checks.Requirements
import config.ConfigHolder
import config.HostConfig
import fontstyle.ItemStyleReader
import futures.ChainedFuture
import imageheader.EndOfFileException
import imageheader.HeaderReader
import androidx.core.provider.FontsContractCompat
import layout.InsetPaddingState
import measurement.MeasurementFlags
import measurement.MeasurementService
import measurement.ServiceHolder
import menu.MenuItemCallback
import menu.MenuModel
import menu.MenuPresenterCallback
import menu.SubMenuModel
import modelload.BufferConverter
import modelload.ContentUriLoader
import modelload.LoaderFactory
import modelload.MultiLoaderFactory
import modelload.ResourceIdLoader
import modelload.UriFetcherFactory
import navbar.BottomBarView
import androidx.navigation.fragment.findNavController
import pointer.PointerSample
import pointer.PointerSnapshot
import pointer.PointerUpdate
import pointer.PositionMapper
import pointer.ProcessedPointerEvent
import pointer.RawPointerEvent
import net.jalvovia.HttpUtil
import sparse.LongKeyMap
import textview.TextViewHelper
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.BottomNavigationFragment
import uk.co.alnolia.colleaguehub.main.HubActivity
import viewcompat.InsetsBuilderApi29
import viewcompat.InsetsBuilderApi30
import viewcompat.InsetsBuilderBase
import viewcompat.InsetsListener
import viewcompat.OptionsMenuProvider
import viewcompat.WindowInsetsState

/**
 * Multi-purpose callback: [type] selects the behaviour and [target] holds the object it works on.
 */
class PolymorphicDelegate :
    MenuPresenterCallback,
    MenuItemCallback,
    ConfigHolder,
    CameraCallbacks,
    ItemStyleReader,
    BufferConverter,
    LoaderFactory,
    UriFetcherFactory,
    HeaderReader,
    ButtonListener,
    InsetsListener {

    /**
     * Behaviour selector: 4 picks the toolbar-menu path in the menu callbacks and 20 picks the
     * resource loader in createLoader. The constructors also set 12 for a protobuf writer, 14 for
     * a text-view helper and 27 for a toggle group.
     */
    @JvmField
    var type: Int

    /**
     * The object every role acts on. Its runtime class must match the role being called, because
     * each method casts it without checking first.
     */
    @JvmField
    var target: Any? = null

    constructor( type: Int ) {
        this.type = type
        // Code 24 leaves target null; 11 picks an insets builder by API level (30 and up, then 29,
        // else the base builder); 8 starts an empty LongKeyMap; any other code gets an empty
        // ArrayDeque.
        target = when (type) {
            24 -> null
            11 -> if (Build.VERSION.SDK_INT >= 30) InsetsBuilderApi30() else if (Build.VERSION.SDK_INT >= 29) InsetsBuilderApi29() else InsetsBuilderBase()
            8 -> LongKeyMap( null )
            else -> ArrayDeque<Any?>()
        }
    }

    /**
     * Stores target exactly as given with no check, so matching its class to type is up to the
     * caller.
     */
    constructor( type: Int, target: Any? ) {
        this.type = type
        this.target = target
    }

    /**
     * Nested messages and groups are written by the messages themselves, straight to the output
     * stream. A null writer throws before
     * anything is stored.
     */
    constructor( value: CodedOutputStream? ) {
        type = 12
        if (value == null) {
            throw NullPointerException("output")
        }
        target = value
    }

    /**
     * Toggle-group delegates use type 27 through the two-argument constructor.
     */
    constructor( loader: MaterialButtonToggleGroup ) : this(27, loader)

    /**
     * The view passes Requirements.checkNotNull before it is wrapped in a TextViewHelper, and that
     * helper becomes the target.
     */
    constructor( textView: TextView? ) {
        type = 14
        Requirements.checkNotNull(textView, "textView cannot be null")
        target = TextViewHelper( textView )
    }

    /**
     * Acts only for type 4. Menu providers are asked to prepare the menu only while the toolbar's
     * overflow menu is not showing; the optional menu callback hears of the mode change in both
     * cases, after the providers.
     */
    override fun onMenuModeChange( menu: MenuModel ) {
        if (type == 4) {
            val expanded = (this.target as ToolbarMenuState).toolbar
            if (!expanded.isOverflowMenuShowing) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed
                // during the loop do not disturb it.
                for ( listener in (this.target as ToolbarMenuState).providers as CopyOnWriteArrayList<OptionsMenuProvider> ) {
                    listener.onPrepareMenu( menu )
                }
            }
            (this.target as ToolbarMenuState).menuCallback?.onMenuModeChange( menu )
        }
    }

    /**
     * For type 4 the result is true only when a menu callback exists and returns true. For every
     * other type, target must be a BottomBarView, and every path returns false, including after a
     * navigation.
     */
    override fun onMenuItemClick( menu: MenuModel, item: MenuItem ): Boolean {
        when ( type ) {
            4 -> return ( this.target as ToolbarMenuState ).menuCallback?.onMenuItemSelected( menu, item ) == true
            else -> {
                if ( ( this.target as BottomBarView ).itemSelectedListener != null ){
                    // The listener is expected to be a MultiCallback that pairs the owning
                    // fragment (first) with the name of the current activity (second). That name
                    // decides between navigating in place and launching the hub.
                    val callback = ( this.target as BottomBarView ).itemSelectedListener as MultiCallback

                    val fragment = callback.first as BottomNavigationFragment
                    val activity = callback.second as String?

                    when (  item.itemId ) {
                        R.id.navLogout -> {
                            val analytics = fragment.analyticsService
                            ( analytics as AnalyticsTracker ).logEvent("sign_out",
                                hashMapOf("category" to "user",
                                    "action" to "logout_clicked"))

                            // The sign-out event is logged before logout starts.
                            HttpUtil.startLogout( fragment.requireActivity() )

                            return false
                        }

                        R.id.navApplications -> {
                            fragment.selectedTab.tab = NavigationTab.Apps

                            // Inside the hub, the app navigates to the applications screen only
                            // from the profile screen; any other destination is left as it is.
                            // Outside the hub, the hub is brought to the front with index 2.
                            if( activity == ".main.HubActivity" ) {
                                val destination = fragment.findNavController().currentDestination

                                if ( destination != null && destination.id == R.id.profileFragment )
                                    fragment.findNavController().navigate( R.id.action_ProfileFragment_to_ApplicationsFragment, null )

                            } else Intent( fragment.requireActivity(), HubActivity::class.java ).apply {
                                    setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT )
                                }.putExtra("fragment_index_key", 2 )
                                    .also {
                                        fragment.startActivity(it)
                                    }
                        }
                        // Mirrors the applications case: inside the hub it moves from the
                        // applications container to the profile screen, and elsewhere it reopens
                        // the hub with index 3.
                        R.id.navProfile -> {
                            fragment.selectedTab.tab = NavigationTab.Profile

                            if ( activity == ".main.HubActivity" ){
                                val destination = fragment.findNavController().currentDestination

                                if( destination != null && destination.id == R.id.applicationsContainerFragment )
                                    fragment.findNavController().navigate( R.id.action_ApplicationsFragment_to_ProfileFragment, null )

                            } else Intent( fragment.requireActivity(), HubActivity::class.java ).apply {
                                    setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT )
                                }.putExtra("fragment_index_key", 3 )
                                    .also {
                                        fragment.startActivity(it)
                                    }
                        }

                        else -> return false
                    }
                }
                return false
            }
        }
    }

    /**
     * Selecting the root menu itself returns false and records nothing. Any other menu is cast to
     * SubMenuModel, so another menu class throws. Its item id is stored as the open submenu before
     * the callback, if there is one, decides the result.
     */
    override fun onMenuItemSelected( menu: MenuModel ): Boolean {
        if ( menu === ( this.target as OverflowPopupState ).rootMenu )
            return false

        ( this.target as OverflowPopupState ).openSubMenuId = ( menu as SubMenuModel ).item.itemId

        return if ( ( this.target as OverflowPopupState ).callback != null ){
            ( this.target as OverflowPopupState ).callback!!.onOpenSubMenu( menu )
        } else false
    }

    override fun onMenuClosed(param1: MenuModel, param2: Boolean) {
        // Closing a submenu first closes its whole root menu with false; then the callback, if
        // present, is told about the closed menu.
        if( param1 is SubMenuModel ) param1.rootMenu.close( false )
        if( ( this.target as OverflowPopupState ).callback != null )
            ( this.target as OverflowPopupState ).callback?.onCloseMenu( param1, param2 )

    }


    override fun getHostFragment(): HostConfig {
        return this.target as HostConfig
    }

    /**
     * Copies the left, top and right system insets into the padding state and calls update only
     * after all three are set. The insets object is returned unchanged.
     */
    override fun onApplyWindowInsets(param1: View, param2: WindowInsetsState): WindowInsetsState {
        ( this.target as InsetPaddingState ).insetLeft = param2.systemInsetLeft()
        ( this.target as InsetPaddingState ).insetTop = param2.systemInsetTop()
        ( this.target as InsetPaddingState ).insetRight = param2.systemInsetRight()
        ( this.target as InsetPaddingState ) .update()
        return param2
    }

    /**
     * Type 20 builds a ResourceIdLoader over the Resources target, using a
     * Uri-to-ParcelFileDescriptor loader taken from the factory. Any other type builds a
     * ContentUriLoader that is given this delegate itself.
     */
    override fun createLoader(loaderFactory: MultiLoaderFactory) = when ( type ) {
        20-> ResourceIdLoader(
            target as Resources,
            loaderFactory.build(Uri::class.java, ParcelFileDescriptor::class.java)
        )
        else -> ContentUriLoader( this )
    }

    /**
     * ByteBuffer.wrap shares the array without copying it, so later writes to bs show through the
     * buffer.
     */
    override fun wrapBuffer(bs: ByteArray): Any? {
        return ByteBuffer.wrap(bs)
    }

    override fun bufferClass(): Class<*> {
        return ByteBuffer::class.java
    }

    /**
     * Reads a single byte, so the result lies between 0 and 255. End of stream throws
     * EndOfFileException instead of returning -1.
     */
    override fun readShort(): Short {
        val ch1 = ( this.target as InputStream ).read()

        if ( ch1 == -1)
            throw EndOfFileException()

        return ch1.toShort()
    }

    /**
     * Makes two single-byte reads and uses the first as the high byte: bytes 0x01 then 0x02 give
     * 258. Either read can throw EndOfFileException.
     */
    override fun readUInt16(): Int = ( readShort().toInt() shl 8 ) or readShort().toInt()

    /**
     * Keeps reading into bs at the running offset until i1 bytes are in or the stream ends. It
     * returns the count read, which may be less than i1, and throws only when the stream ends
     * before any byte arrives. Example: asking for 10 from a stream with 4 bytes left returns 4,
     * and asking again throws. An i1 of 0 returns 0 without reading.
     */
    @Throws(IOException::class)
    fun readFully(bs: ByteArray, i1: Int): Int {
        var totalRead = 0
        var currRead = 0
        while ( totalRead < i1) {
            currRead = ( this.target as InputStream ).read(bs, totalRead, i1 - totalRead)
            if (currRead == -1) {
                break
            }
            totalRead += currRead
        }

        if (totalRead == 0 && currRead == -1) {
            throw EndOfFileException()
        }
        return totalRead
    }

    /**
     * The completer can be set only once: a second call fails the state check because completer is
     * already non-null. The returned text embeds the future's own string form.
     */
    override fun setFutureResult(result: CaptureCompleter): String {
        Requirements.checkState( "The result can only set once!", ( this.target as ChainedFuture ).completer == null )
        ( this.target as ChainedFuture ).completer = result
        return "FutureChain[${ this.target as ChainedFuture }]"
    }

    // Builds the pointer changes of an event from the previous state of each pointer, then
    // remembers the pointers that are still down for the next event.
    fun processEvent(event: RawPointerEvent, mapper: PositionMapper): ProcessedPointerEvent {
        val pointers = event.pointers
        val changes = LongKeyMap( pointers.size )
        val size = pointers.size
        for (index in 0 until size) {
            val sample = pointers[index] as PointerSample
            val previous = ( this.target as LongKeyMap ).get( sample.id ) as PointerSnapshot?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            // A pointer with no stored snapshot is reported as previously up, at its current time
            // and position, so it appears as a fresh press.
            if (previous == null) {
                previousUptime = sample.uptime
                previousPosition = sample.position
                previousDown = false
            } else {
                // The stored position is in screen space and is mapped back through mapper, so it
                // can be compared with sample.position in local space.
                previousPosition = mapper.screenToLocal( previous.positionOnScreen )
                previousUptime = previous.uptime
                previousDown = previous.down
            }
            changes.put( sample.id, PointerUpdate( sample.id, sample.uptime, sample.position, sample.down, sample.pressure,
                previousUptime, previousPosition, previousDown, sample.type, sample.historical, sample.scrollDelta,
                sample.originalPosition ) )
            // Only pointers that are still down are kept. A released pointer's entry is removed,
            // so a later pointer with the same id starts with no previous state.
            if (sample.down) {
                ( this.target as LongKeyMap ).put( sample.id, PointerSnapshot( sample.uptime, sample.positionOnScreen, sample.down ) )
            } else {
                ( this.target as LongKeyMap ).remove( sample.id )
            }
        }
        return ProcessedPointerEvent( changes, event )
    }

    override fun openLoader(uri: Uri): DataFetcher<*> {
        // The fetcher reads uri through the ContentResolver held as target.
        return LocalUriFetcher( 0, target as ContentResolver, uri )
    }

    /**
     * Returns the font's weight under the width name, and isItemChecked below returns its italic
     * flag.
     */
    override fun getItemWidth(key: Any): Int {
        return ( key as FontsContractCompat.FontInfo ).weight
    }

    override fun isItemChecked(key: Any): Boolean {
        return ( key as FontsContractCompat.FontInfo ).isItalic
    }

    /**
     * Each protobuf writer below forwards to the CodedOutputStream in target. The double, int64,
     * sfixed64, sint64, uint64 and fixed64 writers take the value first and the field number
     * second. The sint writers zigzag-map a value before writing it unsigned: -1 becomes 1, 1
     * becomes 2 and -3 becomes 5.
     */
    @Throws(IOException::class)
    fun writeInt32Field(
        fieldNumber: Int,
        value: Int
    ) {
        ( this.target as CodedOutputStream ).writeInt32( fieldNumber, value )
    }
    /**
     * schema is not used, and value must be a MessageLite or the cast throws.
     */
    @Throws(IOException::class)
    fun writeMessageField(
        fieldNumber: Int,
        schema: Any?,
        value: Any?
    ) {
        ( this.target as CodedOutputStream ).writeMessage(fieldNumber, value as MessageLite)
    }
    @Throws(IOException::class)
    fun writeBoolField(
        fieldNumber: Int,
        value: Boolean
    ) {
        ( this.target as CodedOutputStream ).writeBool(fieldNumber, value)
    }
    

    /**
     * Calls scheduler.checkOnWorker before anything else and does nothing once the service is
     * stopped. An empty bundle stores nothing. Otherwise the bundle becomes a relative URI string:
     * screenName "Home" with a = "1" gives "Home?a=1", and an empty name gives the path "auto". A
     * null screenName with a non-empty bundle throws at the !! check.
     */
    fun recordScreenParams(bundle: Bundle, screenName: String? ) {
        val scheduler = (this.target as MeasurementService).scheduler
        MeasurementService.checkComponent( scheduler )
        scheduler.checkOnWorker()
        if( (this.target as MeasurementService).isStopped() ) return

        val params: String? = bundle.run {
            if( ( this ).isEmpty ) null else {
                Uri.Builder().run {
                    path( if( screenName!!.isEmpty() ) "auto" else screenName )

                    for( key in keySet() )
                        appendQueryParameter( key, getString(key) )

                    (this).build( ).toString( )
                }
            }
        }

        if( TextUtils.isEmpty( params ) ) return

        val preferences = (this.target as MeasurementService).preferences
        MeasurementService.checkInitialized( preferences )
        // The params text and its time are saved separately, each after its own checkInitialized
        // call. The time is the value that hasPendingEvent and isSessionExpired read.
        preferences.pendingParams.set( params )
        MeasurementService.checkInitialized( preferences )
        preferences.pendingParamsTime.set( System.currentTimeMillis() )
    }

    fun hasPendingEvent(): Boolean {
        val preferences = (this.target as MeasurementService).preferences
        MeasurementService.checkInitialized( preferences )
        // A stored time above zero counts as pending; zero or below means nothing is pending.
        return preferences.pendingParamsTime.get() > 0L
    }

    /**
     * Expired only when something is pending and more than the configured expiry has passed. With
     * a stored time of 1000, a current time of 5000 and an expiry of 3000, 4000 > 3000 gives true;
     * an elapsed time exactly equal to the expiry is not expired.
     */
    fun isSessionExpired(): Boolean {
        if( !hasPendingEvent() ) return false

        val time = System.currentTimeMillis()

        val preferences = (this.target as MeasurementService).preferences
        MeasurementService.checkInitialized( preferences )
        return time - preferences.pendingParamsTime.get() > (this.target as MeasurementService)
            .settings.longValue( null, MeasurementFlags.PARAMS_EXPIRY_FLAG )
    }

    /**
     * Picks a logger channel from level: 1 is debug, 2 error, 4 info, 5 warning, and 3 or any
     * other level is verbose. For error and warning, fromService is checked before remote when
     * choosing the service, local or remote variant.
     */
    fun logEventWithArgs(
        level: Int,
        event: String?,
        arguments: List<*>,
        fromService: Boolean,
        remote: Boolean
    ) {
        val analytics = ( this.target as ServiceHolder ).service as MeasurementService
        val logger = analytics.logger
        MeasurementService.checkComponent( logger )

        (when( level - 1 ) {
            0-> logger.debug

            1-> if( fromService ) logger.serviceError else
                if ( !remote ) logger.error else logger.remoteError

            3-> logger.info

            4-> if( fromService ) logger.serviceWarning else
                if( !remote ) logger.warning else logger.remoteWarning

            else-> logger.verbose
        }).run {
            // Only one to three arguments are passed on; with none or more than three, only event
            // is logged and the arguments are dropped. The three-argument form takes event first.
            when( arguments.size ){
                1-> logOneArg( arguments[ 0 ], event )
                2-> logTwoArgs( arguments[ 0 ], arguments[ 1 ], event )
                3-> logThreeArgs( event, arguments[ 0 ], arguments[ 1 ], arguments[ 2 ] )
                else-> logMessage( event )
            }
        }
    }

    /**
     * doubleToRawLongBits keeps the exact bit pattern, including NaN payloads, and the 64 bits are
     * written as fixed64.
     */
    @Throws(IOException::class)
    fun writeDoubleField(value: Double, fieldNumber: Int) {
        ( this.target as CodedOutputStream ).writeFixed64( fieldNumber, java.lang.Double.doubleToRawLongBits(value) )
    }
    /**
     * Uses the same raw-bit approach in 32 bits and writes the result as fixed32.
     */
    @Throws(IOException::class)
    fun writeFloatField(
        fieldNumber: Int,
        value: Float
    ) {
        ( this.target as CodedOutputStream ).writeFixed32( fieldNumber, java.lang.Float.floatToRawIntBits(value) )
    }
    // Groups are framed by a start tag (wire type 3) and an end tag (wire type 4).
    @Throws(IOException::class)
    fun writeGroupField(
        fieldNumber: Int,
        schema: Any?,
        value: Any?
    ) {
        // schema is not used. The message writes its own fields between a start tag and an end tag
        // that share the same field number.
        val output = target as CodedOutputStream
        val message = value as MessageLite
        output.writeTag(fieldNumber, 3)
        message.writeTo(output)
        output.writeTag(fieldNumber, 4)
    }
    @Throws(IOException::class)
    fun writeInt64Field(
        value: Long,
        fieldNumber: Int
    ) {
        ( target as CodedOutputStream ).writeInt64(fieldNumber, value)
    }
    @Throws(IOException::class)
    fun writeBytesField(
        fieldNumber: Int,
        value: ByteString
    ) {
        ( target as CodedOutputStream ).writeBytes(fieldNumber, value)
    }
    @Throws(IOException::class)
    fun writeSFixed32Field(
        fieldNumber: Int,
        value: Int
    ) {
        ( target as CodedOutputStream ).writeSFixed32( fieldNumber, value )
    }
    @Throws(IOException::class)
    fun writeSFixed64Field(
        value: Long,
        fieldNumber: Int
    ) {
        ( target as CodedOutputStream ).writeSFixed64( fieldNumber, value )
    }
    // ZigZag encoding keeps small negative numbers short.
    @Throws(IOException::class)
    fun writeSInt64Field(
        value: Long,
        fieldNumber: Int
    ) {
        ( target as CodedOutputStream ).writeUInt64( fieldNumber, ( value shr 63 ) xor ( value shl 1 ) )
    }
    /**
     * Written as a plain varint with no zigzag step, unlike the sint writers.
     */
    @Throws(IOException::class)
    fun writeUInt32Field(
        fieldNumber: Int,
        value: Int
    ) {
        ( target as CodedOutputStream ).writeUInt32(fieldNumber, value)
    }
    @Throws(IOException::class)
    fun writeUInt64Field(
        value: Long,
        fieldNumber: Int
    ) {
        ( target as CodedOutputStream ).writeUInt64( fieldNumber, value )
    }
    @Throws(IOException::class)
    fun writeFixed64Field(
        value: Long,
        fieldNumber: Int
    ) {
        ( target as CodedOutputStream ).writeFixed64( fieldNumber, value )
    }
    // ZigZag encoding keeps small negative numbers short.
    @Throws(IOException::class)
    fun writeSInt32Field(
        fieldNumber: Int,
        value: Int
    ) {
        ( target as CodedOutputStream ).writeUInt32( fieldNumber, ( value shr 31 ) xor ( value shl 1 ) )
    }
    @Throws(IOException::class)
    fun writeFixed32Field(
        fieldNumber: Int,
        value: Int
    ) {
        ( target as CodedOutputStream ).writeFixed32( fieldNumber, value )
    }
    /**
     * Enum values are written by their number.
     */
    @Throws(IOException::class)
    fun writeEnumField(
        fieldNumber: Int,
        value: Int
    ) {
        ( target as CodedOutputStream ).writeEnum( fieldNumber, value )
    }

    /**
     * A negative count skips nothing and returns 0. When skip makes no progress, one byte is read
     * to tell a stalled stream from its end: a byte read counts as skipped, and -1 stops the loop.
     * The return value is the number of bytes actually passed, so asking for 10 from a stream with
     * 6 left gives 6.
     */
    override fun skipBytes(l: Long): Long {
        if (l < 0) {
            return 0
        }
        var toSkip: Long = l
        while (toSkip > 0) {
            val skipped = ( this.target as InputStream ).skip(toSkip)
            if (skipped <= 0) {
                if ( ( this.target as InputStream ).read() == -1) {
                    // EOF
                    break
                } else {
                    toSkip--
                }
            } else {
                toSkip -= skipped
            }
        }
        return l - toSkip
    }
    
}
