/*
 * One class serves many unrelated roles: an integer kind plus an untyped target, where each
 * constructor fixes the pair and each method casts target to the one type it works on. The same
 * object can therefore build request headers, map offsets through a '#' input mask, derive an AES
 * key from SHA-256, measure recycler children, react to encoder results, send backend requests, or
 * wrap a content-info builder. No method checks kind before casting, except the callbacks and
 * toString, so a caller must only use the methods that match the constructor it chose. Otherwise
 * the cast throws at the first access to target.
 */
package app.holder

import camera.MultimapBuilder
import camera.Registry

import collect.CaptureRequestTracker
import collect.CompactMap
import collect.ListBuilder
import collect.ListFactory
import collect.ListSource

import session.SessionHandle

import model.ConfirmParams
import model.CreateParams
import model.ExtraDetails
import model.IntentResult
import model.PaymentSecret
import model.ProcessingMode
import model.SavedConfirmParams
import model.SetupSecret
import model.SourceConfirmParams

import bytes.ByteArrays
import bytes.IntBytes

import log.Logger

import media.MediaConstants
import media.ParseError
import media.TrackSet

import upstream.SourceInputStream

import store.SizedStore

import android.content.ClipData
import android.content.Context
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StatFs
import android.view.ContentInfo
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import construct.InstanceFactory
import construct.UnsafeInstantiator

import request.RequestOptions

import manager.ManagerFragment
import manager.ManagerNode

import mask.MaskedField

import rtsp.HeaderSet

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.HashMap
import java.util.UUID

import javax.crypto.spec.SecretKeySpec

import recycler.CameraCommand
import recycler.ItemLayoutParams
import recycler.LayoutManagerBase

import viewcompat.ContentBuilder
import viewcompat.ContentPayload
import viewcompat.InsetsControllerApi20
import viewcompat.InsetsControllerApi26
import viewcompat.InsetsControllerApi30
import viewcompat.InsetsControllerApi35

import playback.Loader
import playback.LoaderCallback
import playback.TrackGroupList

import preconditions.Checks

import api.BackendApi

import selection.DetailedSource
import selection.PlainSource
import selection.ReferenceSource
import selection.RequestSource

import video.OutputOptions
import video.VideoRecorder

import wrapping.EncoderRef

import codec.MediaEncoder

import hls.PlaylistPeriod

import cache.MemoryCache

import drm.DrmEventDispatcher
import drm.DrmSessionError

import decoder.CryptoSettings

import manifest.ManifestHandler

import loading.ResponseParser

import callback.ResultCallback

import text.OffsetMapper

import wrap.ObjectWrapper

import maps.MapHolder

import crypto.ProviderHolder

import security.SecurityProvider

import kdf.KdfException

import arith.IntegerOverflowException

import ui.ViewTask

import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

open class MultiTypeHolder(
    @JvmField var kind: Int,
    @JvmField var target: Any?
) : InstanceFactory, LoaderCallback, ResultCallback, OffsetMapper, ManagerNode, SessionHandle, CameraCommand, ResponseParser, ContentBuilder {

    /**
     * Copies the holder's map into a new HashMap before wrapping it read-only, so later changes to
     * mapHolder.map do not show through target.
     */
    constructor(mapHolder: MapHolder) : this(4, Collections.unmodifiableMap(HashMap(mapHolder.map)))

    constructor(outputOptions: OutputOptions) : this(13, outputOptions)

    /**
     * Stores a copy made by ListFactory rather than the source itself, under kind 19.
     */
    constructor(listSource: ListSource) : this(19, ListFactory.copyOf(listSource))

    /**
     * Only kinds 5, 11, 12, 18, 24 and 29 get a freshly built target; any other kind passed here
     * leaves target null.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            5 -> target = MemoryCache()
            11 -> target = SizedStore(10)
            12 -> target = Registry()
            18 -> target = MultimapBuilder(22)
            24 -> {
                try {
                    // A factory failure is rethrown unchecked, so construction of kind 24 either
                    // yields a usable factory or fails outright.
                    target = XmlPullParserFactory.newInstance()
                } catch (e: XmlPullParserException) {
                    throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
                }
            }
            29 -> target = ProviderHolder(2)
        }
    }

    /**
     * Delegating to this(18) creates the MultimapBuilder first, which every addHeader call below
     * casts target to; the Session header is added only when an id is given.
     */
    constructor(cSeq: Int, userAgent: String, sessionId: String?) : this(18) {
        addHeader("User-Agent", userAgent)
        addHeader("CSeq", cSeq.toString())
        if (sessionId != null) {
            addHeader("Session", sessionId)
        }
    }

    /**
     * Chooses the newest insets controller the running SDK supports: 35 and above, then 30, then
     * 26, otherwise the API 20 variant, all wrapping the same view.
     */
    constructor(view: View, window: Window) : this(27, null) {
        val controller = ObjectWrapper(view)
        target = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> InsetsControllerApi35(window, controller)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> InsetsControllerApi30(window, controller)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> InsetsControllerApi26(window, controller)
            else -> InsetsControllerApi20(window, controller)
        }
    }

    /**
     * Kind 25 backs the ContentBuilder methods below, which all mutate or build this single
     * ContentInfo.Builder.
     */
    constructor(data: ClipData, source: Int) : this(25, ContentInfo.Builder(data, source))

    fun getKind(): Int = 1

    /**
     * A null target makes this a no-op; otherwise it asks the input method service to hide the
     * keyboard for the view's window token with no flags.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Each wrapper's preparation calls this once; only the call that brings pendingPrepareCount
     * down to zero or below goes on to publish track groups.
     */
    fun flushPending() {
        val period = target as PlaylistPeriod
        period.pendingPrepareCount--
        if (period.pendingPrepareCount > 0) return

        // The first pass only sizes the array. For example, wrappers with 2 and 3 groups give an
        // array of 5, filled as indices 0–1 and then 2–4 in wrapper order.
        var groupCount = 0
        for (wrapper in period.wrappers) {
            wrapper.assertPrepared()
            groupCount += wrapper.trackGroups.length
        }

        val groups = arrayOfNulls<TrackSet>(groupCount)
        var next = 0
        for (wrapper in period.wrappers) {
            wrapper.assertPrepared()
            val count = wrapper.trackGroups.length
            for (index in 0 until count) {
                wrapper.assertPrepared()
                groups[next++] = wrapper.trackGroups.get(index)
            }
        }

        // The merged list must be set before onPrepared so the callback sees the period's complete
        // track groups.
        period.trackGroups = TrackGroupList(*groups)

        period.callback.onPrepared(period)
    }

    @Throws(IOException::class)
    override fun parse(uri: Uri, input: SourceInputStream): Any? {
        try {
            val xmlPullParser = (target as XmlPullParserFactory).newPullParser()
            // A null encoding lets the pull parser detect the input's encoding itself.
            xmlPullParser.setInput(input, null)
            val handler = ManifestHandler(uri.toString())
            return handler.parse(xmlPullParser)
        } catch (e: XmlPullParserException) {
            // An I/O failure wrapped inside the parser exception is rethrown as IOException, so
            // read errors stay distinct from malformed XML, which becomes ParseError.
            if (e.detail is IOException) {
                throw e.detail as IOException
            }
            throw ParseError.malformed(null, e)
        }
    }

    fun acquire(dispatcher: DrmEventDispatcher?) {}

    fun requiresSecureDecoder(s: String): Boolean = false

    fun requestFocusSafely() {
        // Without a target view there is nothing to focus. Editable or edit-mode views take focus
        // themselves, while other views defer to whatever already holds focus in the hierarchy.
        val root = target as View? ?: return
        val focusTarget: View? =
            if (!root.isInEditMode && !root.onCheckIsTextEditor()) {
                root.rootView.findFocus()
            } else {
                root.requestFocus()
                root
            }

        // Falls back to the window's content view when nothing is focused; the task is posted only
        // if that view's window currently has focus.
        val safeTarget = focusTarget ?: root.rootView.findViewById<View>(android.R.id.content)
        if (safeTarget != null && safeTarget.hasWindowFocus()) {
            safeTarget.post(ViewTask(safeTarget, 2))
        }
    }

    // Maps an offset in the raw text to the offset in the masked text ('#' marks an input slot).
    override fun originalToTransformed(offset: Int): Int {
        // Example with pattern "##-##": offset 3 is the third slot, which comes after "##-#", so
        // this returns 4. When there are fewer slots than the offset, such as offset 6 with 4
        // slots, it returns 6 - 4 + 5 + 1 = 8, past the pattern end.
        val pattern = (target as MaskedField).config.pattern ?: return offset
        // Offset 0 stays 0 even if the pattern starts with literal characters.
        if (offset == 0) return 0
        var slots = 0
        var position = 0
        var transformed = -1
        for (c in pattern) {
            position++
            if (c == '#') {
                slots++
                if (slots == offset) transformed = position
            }
        }
        // Returning the 1-based position of the n-th slot equals the transformed offset just after
        // that slot.
        return if (transformed == -1) offset - slots + pattern.length + 1 else transformed
    }

    override fun onContinueLoadingRequested(loader: Loader) {
        val period = target as PlaylistPeriod
        period.callback.onContinueLoadingRequested(period)
    }

    override fun setExtras(bundle: Bundle?) {
        (target as ContentInfo.Builder).setExtras(bundle)
    }

    override fun build(): ContentPayload {
        return ContentPayload(ObjectWrapper((target as ContentInfo.Builder).build()))
    }

    override fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun setFlags(flags: Int) {
        (target as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * Any failure from the instantiator is wrapped with a message naming the type, so callers see
     * one RuntimeException type.
     */
    override fun create(): Any? {
        val type = target as Class<*>
        try {
            return UnsafeInstantiator.INSTANCE.instantiate(type)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                e
            )
        }
    }

    /**
     * Subtracts decoration inset and margin so the start is the child's outer edge; for example
     * left 100, inset 8 and margin 4 give 88.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    fun release(dispatcher: DrmEventDispatcher?) {}

    /**
     * Both name and value are trimmed, and the name is canonicalised, so "user-agent " and
     * "User-Agent" can land under one key depending on HeaderSet.canonicalName.
     */
    fun addHeader(name: String, value: String) {
        val canonicalName = HeaderSet.canonicalName(name.trim())
        val trimmedValue = value.trim()
        val builder = target as MultimapBuilder
        CaptureRequestTracker.checkEntry(canonicalName, trimmedValue)
        var entries = builder.entries
        // The entries map is created lazily on the first header.
        if (entries == null) {
            entries = CompactMap.create()
            builder.entries = entries
        }
        // Repeated names are not replaced: each value is appended to that name's list, which
        // starts with capacity 4.
        var values = entries.get(canonicalName) as ListBuilder?
        if (values == null) {
            values = ListFactory.builderWithCapacity(4)
            var currentEntries = builder.entries
            if (currentEntries == null) {
                currentEntries = CompactMap.create()
                builder.entries = currentEntries
            }
            currentEntries.put(canonicalName, values)
        }
        values.add(trimmedValue)
    }

    /**
     * Splits each line at the first colon plus at most one whitespace, so "Session: a:b" yields
     * name "Session" and value "a:b". Lines without a colon are silently skipped.
     */
    fun addHeaders(list: List<String>) {
        val regex = Regex(":\\s?")
        for (element in list) {
            val parts = element.split(regex, 2)
            if (parts.size == 2) {
                addHeader(parts[0], parts[1])
            }
        }
    }

    /**
     * Wraps this builder as a HeaderSet; later addHeader calls act on this same object.
     */
    fun toHelper(): HeaderSet = HeaderSet(this)

    @Throws(KdfException::class)
    fun deriveKey(
        spec: SecretKeySpec,
        bs: ByteArray?,
        bs1: ByteArray?,
        bs2: ByteArray?,
        bs3: ByteArray?,
        bs4: ByteArray?
    ): SecretKeySpec {
        // All five optional inputs are joined once and fed to every digest round after the counter
        // and key bytes.
        val joinedInputs = ByteArrays.concat(bs, bs1, bs2, bs3, bs4)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val holder = target as ProviderHolder
        // With no provider set, the default provider lookup is used.
        val provider = holder.provider as SecurityProvider?

        val messageDigest = try {
            if (provider == null) {
                MessageDigest.getInstance("SHA-256")
            } else {
                MessageDigest.getInstance("SHA-256", provider)
            }
        } catch (e: NoSuchAlgorithmException) {
            throw KdfException("Couldn't get message digest for KDF: ${e.message}", e)
        }

        // The bit length is computed as Long and narrowed only if it fits an Int; for SHA-256, 32
        // bytes give 256 bits.
        val bitLength = messageDigest.digestLength * 8L
        val digestBitLength = bitLength.toInt()
        val hLen = if (digestBitLength.toLong() == bitLength) {
            digestBitLength
        } else {
            throw IntegerOverflowException("Integer overflow")
        }

        // Number of digest blocks needed for a 256-bit key.
        val n = (hLen + 255) / hLen

        // For SHA-256 n is (256 + 255) / 256 = 1. digest() resets the MessageDigest, so each round
        // hashes only its own counter, key and inputs.
        for (i in 1..n) {
            messageDigest.update(IntBytes.toBytes(i))
            messageDigest.update(spec.encoded)
            if (joinedInputs != null) {
                messageDigest.update(joinedInputs)
            }
            try {
                byteArrayOutputStream.write(messageDigest.digest())
            } catch (e: IOException) {
                throw KdfException("Couldn't write derived key: ${e.message}", e)
            }
        }

        val array = byteArrayOutputStream.toByteArray()
        // A digest longer than 32 bytes would be cut to its first 32, so the key is always sized
        // for AES-256.
        return if (array.size == 32) {
            SecretKeySpec(array, "AES")
        } else {
            SecretKeySpec(ByteArrays.copyRange(0, 32, array), "AES")
        }
    }

    override fun getParentStart(): Int = (target as LayoutManagerBase).getPaddingLeft()

    /**
     * The usable end is the width minus right padding.
     */
    override fun getParentEnd(): Int {
        val layoutManager = target as LayoutManagerBase
        return layoutManager.width - layoutManager.getPaddingRight()
    }

    /**
     * Kind 9 treats target as a VideoRecorder; every other kind treats it as an EncoderRef.
     */
    override fun onFailure(e: Throwable) {
        when (kind) {
            9 -> {
                val recorder = target as VideoRecorder
                Checks.checkState(recorder.inProgressRecording != null, "In-progress recording shouldn't be null")
                // Persistent recordings are left running. Otherwise the recorder finishes with 8
                // when no muxer exists, else 6.
                if (!recorder.inProgressRecording.isPersistent) {
                    Logger.debug("Recorder", "Encodings end with error: $e")
                    recorder.finish(if (recorder.muxer == null) 8 else 6)
                }
            }
            else -> {
                val ref = target as EncoderRef
                // CodecException is reported with code 1, and every other throwable with code 0,
                // along with its message.
                if (e is MediaCodec.CodecException) {
                    val encoder = ref.encoder as MediaEncoder
                    encoder.reportError(1, e.message, e)
                } else {
                    (ref.encoder as MediaEncoder).reportError(0, e.message, e)
                }
            }
        }
    }

    /**
     * Only kind 9 reacts, finishing the recorder with whatever stopError it already holds; other
     * kinds ignore success.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            9 -> {
                Logger.debug("Recorder", "Encodings end successfully.")
                val recorder = target as VideoRecorder
                recorder.finish(recorder.stopError)
            }
            else -> {}
        }
    }

    suspend fun requestSession(
        apiKey: String,
        accountId: String,
        s2: String,
        s3: String,
        s4: String,
        s5: String,
        extraDetails: ExtraDetails?,
        integer: Int?,
        s6: String,
        s7: String
    ): Result<Any?> {
        val mode = ProcessingMode.Automatic
        // Arguments are reordered for CreateParams (s5 comes before s3 and s4, and s7 before
        // integer), always with automatic processing mode.
        val params = CreateParams(s2, mode, s5, s3, s4, extraDetails, s7, integer, s6)
        val options = RequestOptions(4, apiKey, accountId)

        return (target as BackendApi).submit(params, options)
    }

    suspend fun sendEncodedRequest(
        apiKey: String,
        clientSecret: String,
        accountId: String,
        extra: String,
        source: RequestSource
    ): Result<IntentResult> {
        // An invalid secret fails inside runCatching before any request is sent. getOrThrow turns
        // a failed confirm result into an exception that mapCatching captures, so both cases
        // return a failure Result.
        return runCatching { PaymentSecret(clientSecret) }.mapCatching { secret ->
            (target as BackendApi).confirmPayment(
                secret.id,
                toRequest(source, clientSecret, extra),
                RequestOptions(4, apiKey, accountId)
            ).getOrThrow()
        }
    }

    suspend fun sendRequest(
        apiKey: String,
        clientSecret: String,
        accountId: String,
        extra: String,
        source: RequestSource
    ): Result<IntentResult> {
        // Same flow as sendEncodedRequest, but parses a SetupSecret and calls confirmSetup.
        return runCatching { SetupSecret(clientSecret) }.mapCatching { secret ->
            (target as BackendApi).confirmSetup(
                secret.id,
                toRequest(source, clientSecret, extra),
                RequestOptions(4, apiKey, accountId)
            ).getOrThrow()
        }
    }

    fun getCache(): MemoryCache = target as MemoryCache

    fun getAvailableBytes(): Long {
        // A null target raises AssertionError, which is not a RuntimeException, so it escapes the
        // catch. A missing parent directory or a StatFs failure is caught and reported as
        // Long.MAX_VALUE, meaning unlimited space.
        val options = target as OutputOptions?
        return try {
            if (options == null) throw AssertionError("Unknown OutputOptions: $options")
            val parentFile = options.data.file.parentFile!!
            StatFs(parentFile.path).availableBytes
        } catch (e: RuntimeException) {
            Logger.warn("OutputStorageImpl", "Fail to access the available bytes.", e)
            Long.MAX_VALUE
        }
    }

    override fun toString(): String = when (kind) {
        // Only kind 10 appends its fragment; a null target prints "null".
        10 -> super.toString() + "{fragment=" + (target as ManagerFragment?) + "}"
        else -> super.toString()
    }

    fun getPlaceholder(): CryptoSettings? = null

    override fun getChildAt(index: Int): View? = (target as LayoutManagerBase).getChildAt(index)

    // Maps an offset in the masked text back to the raw text by skipping the mask's literal characters.
    override fun transformedToOriginal(offset: Int): Int {
        // Example with pattern "##-##": offset 4 covers "##-#" with one literal and returns 3.
        // Offset 8 exceeds the length, so it subtracts that literal plus one and returns 6,
        // undoing originalToTransformed's overflow case.
        val pattern = (target as MaskedField).config.pattern ?: return offset
        if (offset == 0) return 0
        val substring = pattern.substring(0, minOf(offset, pattern.length))
        val literals = substring.filter { it != '#' }.length
        return offset - (if (offset > pattern.length) literals + 1 else literals)
    }

    /**
     * Mirrors getChildStart: adds right inset and margin, so right 200, inset 8 and margin 4 give
     * 212.
     */
    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }

    fun getDelegate(): DrmSessionError? = target as DrmSessionError?

    fun getUuid(): UUID = MediaConstants.UUID_NIL

    companion object {
        @JvmStatic
        fun toRequest(source: RequestSource, clientSecret: String, extra: String): ConfirmParams {
            // The when covers the three source subtypes. Plain sources send no extra params,
            // detailed sources send theirs when details exist, and reference sources drop the
            // value and build SavedConfirmParams.
            return when (source) {
                is PlainSource -> {
                    SourceConfirmParams(clientSecret, source.id, source.value, extra, null)
                }
                is DetailedSource -> {
                    val details = source.details
                    SourceConfirmParams(clientSecret, source.id, source.value, extra, details?.params)
                }
                is ReferenceSource -> {
                    val details = source.details
                    val params = details?.params
                    SavedConfirmParams(clientSecret, source.id, extra, params)
                }
            }
        }

        @JvmStatic
        fun withLengthPrefix(bytes: ByteArray?): ByteArray {
            // Null input is treated as empty, so the result is still a length prefix encoding 0
            // followed by no bytes.
            val safeBytes = bytes ?: ByteArray(0)
            return ByteArrays.concat(IntBytes.toBytes(safeBytes.size), safeBytes)
        }
    }
}
