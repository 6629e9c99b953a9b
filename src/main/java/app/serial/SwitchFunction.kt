/*
 * Packs many small parameterless functions into one class: invoke() dispatches on the index given
 * at construction and casts arg to whatever that branch expects. The branches range from building
 * serialization descriptors and view bindings, to firing close events, to restoring an analytics
 * session ID from a SavedStateHandle and assembling a card range lookup around the cached
 * PaymentConfiguration. Branches run only for side effects return Unit, and the rest return the
 * value they compute. A mismatched arg type fails at the cast. State carries over between calls
 * only through the shared fields some branches write, such as AnalyticsSession.sessionId and
 * PaymentConfiguration.instance.
 */
package app.serial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.SavedStateHandle
import api.AnalyticsFactory
import api.ApiRepository
import bindings.ProgressBinding
import buttons.ButtonState
import cards.AccountRangeStore
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.stripe.android.networking.PaymentAnalyticsEvent
import com.stripe.android.ui.core.cardscan.CardScanActivity
import components.ClickAction
import constraints.ConstraintType
import deferred.DeferredValue
import descriptors.ContextualDescriptor
import descriptors.Descriptor
import descriptors.DescriptorImpl
import descriptors.OpenKind
import events.CloseEvent
import events.EventHandler
import features.Feature
import flows.MutableFlowState
import flows.ReadOnlyFlowState
import flows.StateFlows
import forms.ActionDispatcher
import holders.LazyHolder
import host.ActivityHost
import host.ResultBox
import items.NewSelectionItem
import items.SavedSelectionItem
import java.util.UUID
import keys.KeyProvider
import link.EventReporter
import link.FlowEvent
import link.LinkHandler
import metadata.MetadataReporter
import metadata.RangeLookup
import metadata.RangeSource
import network.AnalyticsSession
import network.RequestExecutor
import network.RequestOptions
import paymentflow.FlowState
import payments.PaymentConfigStorage
import payments.PaymentConfiguration
import release.Disposer
import routes.RouteFormatter
import routes.RouteTemplate
import runtime.IntValueHolder
import scanner.BarcodeScannerHandler
import scanui.ScanScreenBinding
import screen.CloseRequested
import screen.ScreenCallbacks
import screens.ProgressScreen
import scroll.ScrollPosition
import selection.NewSelection
import selection.SavedSelection
import selection.SelectionState
import serialimpl.DescriptorHashing
import sessions.LocalSession
import sessions.SessionWithId
import sessions.SessionWithoutId
import share.SharePlugin
import sheet.InitialState
import sources.RemoteRangeSource
import toggles.ToggleController
import ui.ElementController
import units.Dimension
import util.DescriptorBuilder
import util.IndexedRangeSource
import util.IndexedSupplier
import values.ValueSource
import views.ViewLookup

/**
 * Indices 0 to 28 each have a branch. Any other value reaches the final else, which reads the
 * status bar color and yields null when the host has no activity or window.
 */
class SwitchFunction(val index: Int, val arg: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (index) {
            // Builds a polymorphic descriptor with no type parameters, passing SerialLambda(0,
            // serializer) as the builder's last argument, then pairs it with the serializer's base
            // class through ContextualDescriptor.
            0 -> {
                val kind = OpenKind.instance
                val typeParameters = arrayOf<Descriptor>()
                val serializer = arg as BaseClassSerializer
                val descriptor = DescriptorBuilder.build(
                    "kotlinx.serialization.Polymorphic",
                    kind,
                    typeParameters,
                    SerialLambda(0, serializer)
                )
                ContextualDescriptor(descriptor, serializer.baseClass)
            }
            1 -> {
                val descriptor = arg as DescriptorImpl
                DescriptorHashing.hash(descriptor, descriptor.typeParameterDescriptors)
            }
            2 -> {
                val activity = arg as Activity
                // setFlags replaces any flags the launch intent had with FLAG_ACTIVITY_CLEAR_TOP
                // alone, so an existing instance of the launch activity comes to the top and the
                // activities above it are finished.
                val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                launchIntent?.setPackage(null)
                launchIntent?.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(launchIntent)
                Unit
            }
            3 -> {
                (arg as ClickAction).invoke()
                Unit
            }
            4 -> {
                val event = CloseEvent.instance
                (arg as EventHandler).handle(event)
                Unit
            }
            5 -> {
                val request = CloseRequested.instance
                (arg as ActionDispatcher).dispatch(request)
                Unit
            }
            6 -> {
                (arg as ScreenCallbacks).onClose.invoke()
                Unit
            }
            7 -> ((arg as LazyHolder).factory.invoke() as ResultBox).value
            // Maps each constraint type to a fixed number from 0 to 3; for example, FPS_RANGE
            // gives 1. Any other type throws.
            8 -> when ((arg as Feature).constraintType()) {
                ConstraintType.DYNAMIC_RANGE -> 0
                ConstraintType.FPS_RANGE -> 1
                ConstraintType.VIDEO_STABILIZATION -> 2
                ConstraintType.IMAGE_FORMAT -> 3
                else -> throw NoWhenBranchMatchedException()
            }
            // For example, the package com.example.app gives
            // com.example.app.flutter.share_provider.
            9 -> (arg as SharePlugin).context().packageName + ".flutter.share_provider"
            10 -> {
                val savedStateHandle = arg as SavedStateHandle
                // A stored SessionWithId restores its ID; with no stored session a fresh random
                // UUID starts one. Either ID is written both to AnalyticsSession.sessionId and into
                // the handle. A SessionWithoutId leaves everything unchanged. Any other session
                // type throws.
                val session = savedStateHandle.get<LocalSession>("STRIPE_ANALYTICS_LOCAL_SESSION")
                if (session == null || session is SessionWithId) {
                    // UUID.fromString throws IllegalArgumentException if the stored ID is not a
                    // valid UUID string.
                    val uuid = if (session is SessionWithId) UUID.fromString(session.id) else UUID.randomUUID()
                    AnalyticsSession.sessionId = uuid
                    savedStateHandle["STRIPE_ANALYTICS_LOCAL_SESSION"] = SessionWithId(uuid.toString())
                } else if (session !is SessionWithoutId) {
                    throw NoWhenBranchMatchedException()
                }
                Unit
            }
            11 -> (arg as BarcodeScannerHandler).context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            12 -> {
                // The same rangeStore instance goes to the IndexedSupplier, to the remote source
                // and to the RangeLookup.
                val rangeStore = AccountRangeStore(2)
                val supplier = IndexedSupplier(rangeStore)
                val reporter = arg as MetadataReporter
                val appContext = reporter.appContext
                // Resolves the publishable key with the same load-or-cache rule as
                // ProviderFactory. Here, though, runCatching turns a missing key into a failure
                // result instead of letting the exception escape invoke().
                val result = runCatching {
                    var configuration: PaymentConfiguration? = PaymentConfiguration.instance
                    if (configuration == null) {
                        val prefs = PaymentConfigStorage(appContext).prefs
                        val publishableKey = prefs.getString("key_publishable_key", null)
                        configuration = if (publishableKey != null) {
                            val accountId = prefs.getString("key_account_id", null)
                            PaymentConfiguration(publishableKey, accountId)
                        } else {
                            null
                        }
                        if (configuration == null) {
                            throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
                        }
                        PaymentConfiguration.instance = configuration
                    }
                    configuration.publishableKey
                }
                // Exactly one of the two analytics events is reported per call: the key on
                // success, or the literal pk_undefined on failure.
                result.onSuccess {
                    reporter.report(PaymentAnalyticsEvent.CardMetadataPublishableKeyAvailable, it)
                }
                result.onFailure {
                    reporter.report(PaymentAnalyticsEvent.CardMetadataPublishableKeyUnavailable, "pk_undefined")
                }
                // With a key, a RemoteRangeSource is wired field by field, and its loading flow
                // starts at false and is exposed read-only. Without a key, IndexedRangeSource(5)
                // is used instead.
                val rangeSource: RangeSource = result.fold(
                    onSuccess = { publishableKey ->
                        val keyProvider = KeyProvider(publishableKey, 1)
                        val repository = ApiRepository(appContext, keyProvider, null, null, null, null, null, null, null, 32764)
                        val requestOptions = RequestOptions(6, publishableKey, null)
                        val requestExecutor = RequestExecutor()
                        val analyticsFactory = AnalyticsFactory(appContext, publishableKey, emptySet())
                        val remoteSource = RemoteRangeSource(0)
                        remoteSource.repository = repository
                        remoteSource.requestOptions = requestOptions
                        remoteSource.store = rangeStore
                        remoteSource.requestExecutor = requestExecutor
                        remoteSource.analyticsFactory = analyticsFactory
                        val loadingFlow: MutableFlowState = StateFlows.mutableOf(false)
                        remoteSource.loadingFlow = loadingFlow
                        remoteSource.loading = ReadOnlyFlowState(loadingFlow)
                        remoteSource
                    },
                    onFailure = { IndexedRangeSource(5) }
                )
                // RangeLookup receives the store-backed supplier, the chosen range source, a
                // second supplier and the same store.
                val fallbackSupplier = IndexedSupplier(8)
                RangeLookup(supplier, rangeSource, fallbackSupplier, rangeStore)
            }
            13 -> (arg as IntValueHolder).readInt()
            14 -> (arg as Array<*>).iterator()
            15 -> {
                // Any positive scroll offset gives elevation 8. For example, offset 3 gives
                // Dimension(8f), while zero or a negative offset gives Dimension(0f).
                val elevation = if ((arg as ScrollPosition).offset.readInt() > 0) 8f else 0f
                Dimension(elevation)
            }
            16 -> {
                // The layout is inflated without a parent, so its root view becomes the binding's
                // layout. A missing indicator child throws NullPointerException with the resource
                // name.
                val view = (arg as ProgressScreen).layoutInflater.inflate(2131558574, null, false)
                val indicator = ViewLookup.findChild(2131362344, view) as CircularProgressIndicator?
                if (indicator == null) {
                    val message = "Missing required view with ID: " + view.resources.getResourceName(2131362344)
                    throw NullPointerException(message)
                }
                val layout = view as FrameLayout
                ProgressBinding(layout, indicator)
            }
            17 -> {
                val template = arg as RouteTemplate
                // Each argument name becomes its own placeholder. For example, arguments id and
                // tab map to {id} and {tab}, which RouteFormatter.format then applies to the
                // pattern.
                val names = template.arguments.map { it.name }
                val placeholders = names.associateWith { "{" + it + "}" }
                RouteFormatter.format(template.pattern, placeholders)
            }
            18 -> {
                // Reads the current flow value once. Only saved and new selections produce an
                // item; null or any other state gives null.
                val value = (arg as StateSource).store.holder.flow.value as SelectionState?
                when (value) {
                    is SavedSelection -> SavedSelectionItem(value)
                    is NewSelection -> NewSelectionItem(value)
                    else -> null
                }
            }
            19 -> (arg as DeferredValue).resolve()
            20 -> {
                // Uses the same inflate-and-check pattern as branch 16. The FragmentContainerView
                // is only checked for presence and is not kept in the binding.
                val view = (arg as CardScanActivity).layoutInflater.inflate(2131558555, null, false)
                if (ViewLookup.findChild(2131362118, view) as FragmentContainerView? == null) {
                    val message = "Missing required view with ID: " + view.resources.getResourceName(2131362118)
                    throw NullPointerException(message)
                }
                val layout = view as ConstraintLayout
                ScanScreenBinding(layout)
            }
            21 -> {
                ((arg as LinkHandler).reporterProvider.get() as EventReporter).report(FlowEvent.CLOSED)
                Unit
            }
            22 -> {
                val state = arg as InitialState
                // enabled, label and processing come from the initial state, while the second
                // argument is always true.
                ButtonState(state.enabled, true, state.label, state.processing, 228)
            }
            23 -> (arg as ElementController).fieldState
            24 -> (arg as ValueSource).current()
            25 -> arg as RequestOptions
            // The cast throws if checkedState currently holds null or a non-Boolean value.
            26 -> (arg as ToggleController).checkedState.value as Boolean
            27 -> {
                (arg as Disposer?)?.dispose()
                Unit
            }
            28 -> (arg as FlowState).selectedOption
            else -> (arg as ActivityHost).activity?.window?.statusBarColor
        }
    }
}
