/*
 * Checks SwitchFunction, which is built from an index and one argument and, on invoke, runs the
 * action that index selects on that argument and returns its result. Each test covers one index
 * from 0 to 29, or -1. It builds the argument type that action expects and reads the outcome from
 * the returned value, a recorded callback or Robolectric shadows. The card metadata tests can set
 * PaymentConfiguration's static instance, so it is cleared after each test.
 */
package app.serial

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.SavedStateHandle
import bindings.ProgressBinding
import buttons.ButtonState
import com.stripe.android.networking.PaymentAnalyticsEvent
import com.stripe.android.ui.core.cardscan.CardScanActivity
import constraints.ConstraintType
import descriptors.ContextualDescriptor
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.OpenKind
import di.Provider
import events.CloseEvent
import flows.MutableFlowState
import host.ActivityHost
import host.ResultBox
import items.NewSelectionItem
import items.SavedSelectionItem
import java.util.UUID
import link.EventReporter
import link.FlowEvent
import link.LinkHandler
import metadata.MetadataReporter
import metadata.RangeLookup
import network.AnalyticsSession
import network.RequestOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payments.PaymentConfigStorage
import payments.PaymentConfiguration
import routes.RouteTemplate
import runtime.ObservedValue
import scanner.BarcodeScannerHandler
import screen.CloseRequested
import screen.ScreenCallbacks
import screens.ProgressScreen
import scroll.ScrollPosition
import selection.NewSelection
import selection.SavedSelection
import sessions.SessionWithId
import sessions.SessionWithoutId
import share.SharePlugin
import sheet.InitialState
import sources.RemoteRangeSource
import toggles.ToggleController
import ui.ElementController
import units.Dimension
import util.IndexedRangeSource

@RunWith(RobolectricTestRunner::class)
class SwitchFunctionTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a new function per call, so only static state passes between invocations.
     */
    private fun run(index: Int, arg: Any?) = SwitchFunction(index, arg).invoke()

    /** Inflates nothing but an empty frame, so no required view is there. */
    private val emptyInflater = object : LayoutInflater(app) {
        // Returning itself keeps the empty inflation when a caller asks for a copy bound to
        // another context.
        override fun cloneInContext(newContext: android.content.Context?) = this
        override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View = FrameLayout(app)
    }

    class Foo

    @After
    fun clearConfiguration() {
        PaymentConfiguration.instance = null
    }

    @Test
    fun polymorphicDescriptor() {
        // Index 0 is expected to describe a polymorphic value of the base class, with the two
        // elements type and value.
        val descriptor = run(0, BaseClassSerializer(Foo::class)) as ContextualDescriptor
        assertEquals("kotlinx.serialization.Polymorphic<Foo>", descriptor.serialName)
        assertEquals(listOf("type", "value"), (descriptor.original as DescriptorImpl).elementNames)
        assertEquals(Foo::class, descriptor.baseClass)
    }

    @Test
    fun descriptorHash() {
        fun descriptor(name: String, vararg parameters: Descriptor) = DescriptorImpl(name, OpenKind.instance, listOf(), arrayOf(*parameters))
        val plain = descriptor("A")
        // Index 1 gives a hash: equal names and parameters are expected to match, and a different
        // name or an added parameter to differ.
        assertEquals(run(1, plain), run(1, descriptor("A")))
        assertNotEquals(run(1, plain), run(1, descriptor("B")))
        assertNotEquals(run(1, plain), run(1, descriptor("A", plain)))
    }

    @Test
    fun relaunchTheApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val launcher = ComponentName(app.packageName, "app.dispatch.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Index 2 is expected to start the launcher activity the package manager finds, by
        // component only, with just FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(Unit, run(2, activity))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(launcher, started.component)
        assertNull(started.`package`)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
    }

    @Test
    fun primaryButtonClick() {
        var clicks = 0
        // Indices 3 to 6 each call the passed callback once; 4 and 5 pass the shared close
        // objects.
        run(3, components.ClickAction { clicks++ })
        assertEquals(1, clicks)
    }

    @Test
    fun closeEvent() {
        var event: CloseEvent? = null
        run(4, events.EventHandler { event = it })
        assertSame(CloseEvent.instance, event)
    }

    @Test
    fun closeRequest() {
        var request: CloseRequested? = null
        run(5, forms.ActionDispatcher { request = it })
        assertSame(CloseRequested.instance, request)
    }

    @Test
    fun closeCallback() {
        var closes = 0
        run(6, ScreenCallbacks { closes++ })
        assertEquals(1, closes)
    }

    @Test
    fun lazyResult() {
        assertEquals("value", run(7, holders.LazyHolder { ResultBox("value") }))
    }

    @Test
    fun constraintOrdinal() {
        // Index 8 is expected to give each constraint type's ordinal, 0 to 3 in declaration order.
        val ordinals = ConstraintType.values().map { type -> run(8, features.Feature { type }) }
        assertEquals(listOf(0, 1, 2, 3), ordinals)
    }

    @Test
    fun shareProviderAuthority() {
        // The authority is expected to be the package name plus a fixed suffix.
        assertEquals(app.packageName + ".flutter.share_provider", run(9, SharePlugin(app)))
    }

    @Test
    fun analyticsSessionRestoredOrStarted() {
        val key = "STRIPE_ANALYTICS_LOCAL_SESSION"
        val saved = UUID.randomUUID()
        val handle = SavedStateHandle(mapOf(key to SessionWithId(saved.toString())))
        // A saved session with an id is expected to become the current session id and to stay
        // stored unchanged.
        run(10, handle)
        assertEquals(saved, AnalyticsSession.sessionId)
        assertEquals(SessionWithId(saved.toString()), handle.get<SessionWithId>(key))

        val fresh = SavedStateHandle()
        // With nothing saved, a new id is expected to be started and stored in the handle.
        run(10, fresh)
        assertNotEquals(saved, AnalyticsSession.sessionId)
        assertEquals(SessionWithId(AnalyticsSession.sessionId.toString()), fresh.get<SessionWithId>(key))

        val started = AnalyticsSession.sessionId
        val without = SavedStateHandle(mapOf(key to SessionWithoutId))
        // A saved session without an id is expected to leave both the current id and the stored
        // value as they were.
        run(10, without)
        assertEquals(started, AnalyticsSession.sessionId)
        assertSame(SessionWithoutId, without.get<Any>(key))
    }

    @Test
    fun cameraManager() {
        assertSame(app.getSystemService(CameraManager::class.java), run(11, BarcodeScannerHandler(app)))
    }

    private class Reporter(override val appContext: android.content.Context) : MetadataReporter {
        val reports = ArrayList<Pair<PaymentAnalyticsEvent, String>>()
        override fun report(event: PaymentAnalyticsEvent, publishableKey: String) {
            reports.add(event to publishableKey)
        }
    }

    @Test
    fun cardMetadataRangeLookupWithStoredKey() {
        // With a publishable key stored, index 12 is expected to report the key as available,
        // build the remote range source with it and cache the loaded configuration.
        PaymentConfigStorage(app).prefs.edit().putString("key_publishable_key", "pk_live").commit()
        val reporter = Reporter(app)
        val lookup = run(12, reporter) as RangeLookup
        assertEquals(listOf(PaymentAnalyticsEvent.CardMetadataPublishableKeyAvailable to "pk_live"), reporter.reports)
        val remote = lookup.remote as RemoteRangeSource
        assertEquals(RequestOptions(6, "pk_live", null), remote.requestOptions)
        assertEquals("pk_live", remote.repository.publishableKeyProvider())
        // The remote and local sources are expected to share the lookup's one store.
        assertSame(lookup.store, remote.store)
        assertSame(lookup.store, lookup.local.store)
        assertEquals(8, lookup.fallback.index)
        assertEquals(false, remote.loading.value)
        // The loading value is expected to follow the flow it was built from.
        remote.loadingFlow.value = true
        assertEquals(true, remote.loading.value)
        assertEquals(PaymentConfiguration("pk_live", null), PaymentConfiguration.instance)
    }

    @Test
    fun cardMetadataRangeLookupWithoutKey() {
        val reporter = Reporter(app)
        val lookup = run(12, reporter) as RangeLookup
        // Without a stored key, the report uses a placeholder key, the remote is an indexed
        // source, and no configuration is cached.
        assertEquals(listOf(PaymentAnalyticsEvent.CardMetadataPublishableKeyUnavailable to "pk_undefined"), reporter.reports)
        assertEquals(5, (lookup.remote as IndexedRangeSource).index)
        assertNull(PaymentConfiguration.instance)
    }

    @Test
    fun themeValue() {
        assertEquals(7, run(13, runtime.IntValueHolder { 7 }))
    }

    @Test
    fun arrayIterator() {
        assertEquals(listOf(1, "a", null), (run(14, arrayOf<Any?>(1, "a", null)) as Iterator<*>).asSequence().toList())
    }

    @Test
    fun elevationFromScroll() {
        // A scroll of 12 is expected to give an elevation of 8, and a scroll of 0 none.
        assertEquals(Dimension(8f), run(15, ScrollPosition { 12 }))
        assertEquals(Dimension(0f), run(15, ScrollPosition { 0 }))
    }

    @Test
    fun progressScreenBinding() {
        val binding = run(16, ProgressScreen(LayoutInflater.from(app))) as ProgressBinding
        assertSame(binding.root, binding.progressIndicator.parent)
        // When the inflated layout lacks the indicator, binding is expected to fail with a
        // NullPointerException that names the missing id.
        val error = assertThrows(NullPointerException::class.java) { run(16, ProgressScreen(emptyInflater)) }
        assertEquals("Missing required view with ID: app.dispatch:id/progress_indicator", error.message)
    }

    @Test
    fun routeWithPlaceholders() {
        val arguments = listOf(RouteTemplate.Argument("id"), RouteTemplate.Argument("tab"))
        // Each argument is expected to become name={name}, joined by & after a ?; with no
        // arguments the route is the bare name.
        assertEquals("details?id={id}&tab={tab}", run(17, RouteTemplate("details", arguments)))
        assertEquals("details", run(17, RouteTemplate("details", listOf())))
    }

    @Test
    fun selectionItem() {
        // Wraps the value in the nested state holders that index 18 reads.
        fun source(value: Any?) = StateSource(StateSource.Store(StateSource.Holder(MutableFlowState(value))))
        val saved = SavedSelection()
        val new = NewSelection()
        assertEquals(SavedSelectionItem(saved), run(18, source(saved)))
        assertEquals(NewSelectionItem(new), run(18, source(new)))
        // A saved or new selection is expected to be wrapped in its matching item; null gives
        // null.
        assertNull(run(18, source(null)))
    }

    @Test
    fun deferredValue() {
        assertEquals(5, run(19, deferred.DeferredValue { 5 }))
    }

    /**
     * The inflater can be swapped after creation, so one activity can be bound first with its real
     * layout and then with an empty one.
     */
    class NoContainerScanActivity : CardScanActivity() {
        var inflater: LayoutInflater? = null
        override fun getLayoutInflater() = inflater ?: super.getLayoutInflater()
    }

    @Test
    fun cardScanScreenBinding() {
        val activity = Robolectric.buildActivity(NoContainerScanActivity::class.java).get()
        // Index 20 inflates the scan screen, whose root is expected to have one child; with the
        // empty inflater the fragment container is missing and binding fails.
        val binding = run(20, activity) as scanui.ScanScreenBinding
        assertEquals(1, binding.root.childCount)
        activity.inflater = emptyInflater
        val error = assertThrows(NullPointerException::class.java) { run(20, activity) }
        assertEquals("Missing required view with ID: app.dispatch:id/fragment_container", error.message)
    }

    @Test
    fun linkFlowClosedEvent() {
        val events = ArrayList<FlowEvent>()
        val reporter = EventReporter { events.add(it) }
        // The reporter is reached through a provider, so index 21 is expected to fetch it and
        // report one CLOSED event.
        run(21, LinkHandler(object : Provider<EventReporter> {
            override fun get() = reporter
        }))
        assertEquals(listOf(FlowEvent.CLOSED), events)
    }

    @Test
    fun primaryButtonState() {
        assertEquals(ButtonState(true, true, "Pay", false, 228), run(22, InitialState(true, "Pay", false, null)))
    }

    @Test
    fun fieldState() {
        assertEquals("state", run(23, ElementController("state")))
    }

    @Test
    fun currentValue() {
        assertEquals("now", run(24, values.ValueSource { "now" }))
    }

    @Test
    fun requestOptions() {
        val options = RequestOptions(1, "key", null)
        assertSame(options, run(25, options))
    }

    @Test
    fun toggleState() {
        assertEquals(true, run(26, ToggleController(ObservedValue(true))))
    }

    @Test
    fun dispose() {
        var disposed = 0
        run(27, release.Disposer { disposed++ })
        // A null argument is expected to do nothing and not throw, so the count stays 1.
        run(27, null)
        assertEquals(1, disposed)
    }

    @Test
    fun selectedOption() {
        assertEquals("card", run(28, paymentflow.FlowState("card")))
    }

    @Test
    fun statusBarColour() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        activity.window.statusBarColor = 0xFF112233.toInt()
        // Index 29 is expected to read the status bar colour from the host's window.
        assertEquals(0xFF112233.toInt(), run(29, ActivityHost(activity)))
        // Index -1, given a host without an activity, is expected to return null.
        assertNull(run(-1, ActivityHost(null)))
    }
}
