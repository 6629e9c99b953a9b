/*
 * Checks MultiTypeHolder under Robolectric. Its constructor arguments, an integer index or the
 * types of the values passed, decide the holder's kind and target, and its methods then work on
 * that target. Each test builds its own holders and reads results back from the wrapped objects.
 * Across tests, only the application and its input method service are shared. Some tests rely on
 * call order: headers are read after they are added, the keyboard is shown before it is hidden,
 * and the main looper is drained before focus is checked.
 */
package app.holder

import android.app.Activity
import android.content.ClipData
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import api.BackendApi
import cache.MemoryCache
import camera.MultimapBuilder
import camera.Registry
import codec.MediaEncoder
import collect.ListSource
import crypto.ProviderHolder
import drm.DrmSessionError
import hls.PlaylistPeriod
import hls.StreamWrapper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.spec.SecretKeySpec
import kdf.KdfException
import kotlinx.coroutines.runBlocking
import manager.ManagerFragment
import manifest.ManifestHandler
import maps.MapHolder
import mask.MaskedField
import media.ParseError
import media.TrackSet
import model.ConfirmParams
import model.CreateParams
import model.ExtraDetails
import model.IntentResult
import model.ProcessingMode
import model.SavedConfirmParams
import model.SourceConfirmParams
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import org.xmlpull.v1.XmlPullParserFactory
import playback.Loader
import playback.TrackGroupList
import recycler.ItemLayoutParams
import recycler.LayoutManagerBase
import request.RequestOptions
import security.SecurityProvider
import selection.DetailedSource
import selection.PlainSource
import selection.ReferenceSource
import store.SizedStore
import upstream.SourceInputStream
import video.OutputOptions
import video.VideoRecorder
import viewcompat.InsetsControllerApi35
import wrapping.EncoderRef

@RunWith(RobolectricTestRunner::class)
class MultiTypeHolderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun rtspRequestHeaders() {
        // Index 2 is expected to become the first CSeq value, and the padded user agent to come
        // back trimmed as ua.
        val holder = MultiTypeHolder(2, " ua ", null)
        // The lower-case name and padded value are expected to merge into the existing CSeq entry
        // as a trimmed 5, after the 2.
        holder.addHeader("cseq", " 5 ")
        // Each line splits at its first colon, so X-Custom keeps a:b as its value, and the line
        // with no colon is expected to be dropped.
        holder.addHeaders(listOf("content-type: text/plain", "no colon", "X-Custom:a:b"))
        val headers = holder.toHelper().headers
        assertEquals(
            mapOf("User-Agent" to listOf("ua"), "CSeq" to listOf("2", "5"), "Content-Type" to listOf("text/plain"), "X-Custom" to listOf("a:b")),
            headers
        )
        assertEquals(listOf("User-Agent", "CSeq", "Content-Type", "X-Custom"), headers.keys.toList())
        assertEquals(listOf("s1"), MultiTypeHolder(3, "ua", "s1").toHelper().headers["Session"])
    }

    @Test
    fun mapSnapshot() {
        val map = mutableMapOf<String, Any?>("a" to 1)
        val holder = MultiTypeHolder(MapHolder(map))
        // Added after construction, so the expected target without b shows that the holder took
        // its own copy of the entries when it was built.
        map["b"] = 2
        assertEquals(4, holder.kind)
        assertEquals(mapOf("a" to 1), holder.target)
    }

    /**
     * Every Collection call passes to the given list, so later changes to that list show through
     * Items itself.
     */
    private class Items(items: List<Any?>) : ListSource, Collection<Any?> by items

    @Test
    fun listCopy() {
        val items = mutableListOf<Any?>("a", null)
        val holder = MultiTypeHolder(Items(items))
        // The expected two-element target, null included, shows that the elements were copied when
        // the holder was built, not read later.
        items.add("b")
        assertEquals(19, holder.kind)
        assertEquals(listOf("a", null), holder.target)
    }

    @Test
    fun targetByKind() {
        // With only an index, the holder builds its own target; for 5 that target is expected to
        // be the same cache object getCache returns.
        val cache = MultiTypeHolder(5)
        assertSame(cache.target as MemoryCache, cache.getCache())
        assertEquals(10, (MultiTypeHolder(11).target as SizedStore).capacity)
        assertTrue(MultiTypeHolder(12).target is Registry)
        assertTrue(MultiTypeHolder(18).target is MultimapBuilder)
        assertTrue(MultiTypeHolder(24).target is XmlPullParserFactory)
        assertEquals(2, (MultiTypeHolder(29).target as ProviderHolder).kind)
        assertNull(MultiTypeHolder(7).target)
    }

    @Test
    fun windowInsetsController() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val view = FrameLayout(activity)
        // A view plus a window is expected to give kind 27 and the newest insets controller,
        // holding that window and wrapping the view itself.
        val holder = MultiTypeHolder(view, activity.window)
        val controller = holder.target as InsetsControllerApi35
        assertEquals(27, holder.kind)
        assertSame(activity.window, controller.window)
        assertSame(view, controller.controller.value)
    }

    @Test
    fun contentPayload() {
        val clip = ClipData.newPlainText("label", "text")
        // A clip with a source makes the holder a ContentBuilder; every setter's value should
        // reach the built ContentInfo, with the clip and extras passed by identity.
        val holder = MultiTypeHolder(clip, ContentInfo.SOURCE_CLIPBOARD)
        val extras = Bundle()
        val link = Uri.parse("https://example.com/")
        holder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        holder.setLinkUri(link)
        holder.setExtras(extras)
        val info = holder.build().wrapper.value as ContentInfo
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        assertEquals(link, info.linkUri)
        assertSame(extras, info.extras)
    }

    @Test
    fun drmPlaceholderSession() {
        val error = DrmSessionError("no keys", null)
        // A session error as the second argument is expected to give a DRM session of kind 1 that
        // needs no secure decoder, holds no placeholder and only reports that error.
        val holder = MultiTypeHolder(0, error)
        holder.acquire(null)
        holder.release(null)
        assertFalse(holder.requiresSecureDecoder("video/avc"))
        assertNull(holder.getPlaceholder())
        assertSame(error, holder.getDelegate())
        assertEquals(UUID(0L, 0L), holder.getUuid())
        assertEquals(1, holder.getKind())
    }

    /**
     * A getter, so each read fetches the shadow again and sees the soft input state at that
     * moment.
     */
    private val inputMethods get() = shadowOf(app.getSystemService(InputMethodManager::class.java))

    @Test
    fun hideKeyboard() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity)
        activity.setContentView(field)
        // The keyboard is shown first, so the checks below can tell whether a hide happened; a
        // null view must leave it showing.
        app.getSystemService(InputMethodManager::class.java)!!.showSoftInput(field, 0)
        MultiTypeHolder(0, null).hideKeyboard()
        assertTrue(inputMethods.isSoftInputVisible)
        MultiTypeHolder(0, field).hideKeyboard()
        assertFalse(inputMethods.isSoftInputVisible)
    }

    @Test
    fun requestFocusSafely() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val field = EditText(controller.get())
        controller.get().setContentView(field)
        // The window has no focus yet, so the field is expected to take focus while the keyboard
        // stays hidden.
        MultiTypeHolder(0, field).requestFocusSafely()
        ShadowLooper.idleMainLooper()
        assertTrue(field.isFocused)
        assertFalse(inputMethods.isSoftInputVisible)

        // Once the window reports focus, the same call is expected to show the keyboard as well.
        controller.windowFocusChanged(true)
        MultiTypeHolder(0, field).requestFocusSafely()
        ShadowLooper.idleMainLooper()
        assertTrue(inputMethods.isSoftInputVisible)
    }

    /**
     * Records each prepared period and each continue-loading request in order, so tests can count
     * the calls and check what was passed.
     */
    private class PeriodCallback : PlaylistPeriod.Callback {
        val prepared = ArrayList<PlaylistPeriod>()
        val continued = ArrayList<Loader>()
        override fun onPrepared(period: PlaylistPeriod) {
            prepared.add(period)
        }

        override fun onContinueLoadingRequested(loader: Loader) {
            continued.add(loader)
        }
    }

    @Test
    fun hlsPeriodPrepared() {
        val (a, b, c) = listOf(TrackSet(), TrackSet(), TrackSet())
        val callback = PeriodCallback()
        val period = PlaylistPeriod(callback, arrayOf(StreamWrapper(TrackGroupList(a, b)), StreamWrapper(TrackGroupList(c))))
        // The period has two stream wrappers; the first flush is expected to report nothing and
        // the second to report the period prepared exactly once.
        val holder = MultiTypeHolder(0, period)
        holder.flushPending()
        assertTrue(callback.prepared.isEmpty())
        holder.flushPending()
        assertEquals(listOf(period), callback.prepared)
        val groups = period.trackGroups!!
        assertEquals(listOf(a, b, c), (0 until groups.length).map { groups.get(it) })

        // Any loader is expected to be forwarded to the callback as the period itself, not as the
        // loader passed in.
        holder.onContinueLoadingRequested(object : Loader {})
        assertEquals(listOf<Loader>(period), callback.continued)

        // A wrapper with null track groups is expected to end the flush in IllegalStateException.
        val unprepared = PlaylistPeriod(callback, arrayOf(StreamWrapper(null)))
        assertThrows(IllegalStateException::class.java) { MultiTypeHolder(0, unprepared).flushPending() }
    }

    @Test
    fun manifestParse() {
        val uri = Uri.parse("https://example.com/manifest.xml")
        fun parse(input: InputStream) = MultiTypeHolder(24).parse(uri, SourceInputStream(input))
        // A well-formed document is expected back as an element tree: root Media, its attributes
        // as a map, and one child with text t.
        val root = parse(ByteArrayInputStream("<Media a=\"1\"><Track>t</Track></Media>".toByteArray())) as ManifestHandler.Element
        assertEquals("Media", root.name)
        assertEquals(mapOf("a" to "1"), root.attributes)
        assertEquals("t", root.children.single().text)

        assertThrows(ParseError::class.java) { parse(ByteArrayInputStream("<Media><Track></Media>".toByteArray())) }
        val failure = IOException("read failed")
        val broken = object : InputStream() {
            override fun read(): Int = throw failure
        }
        // A failing read is expected to pass through unwrapped, as the very same IOException
        // instance.
        assertSame(failure, assertThrows(IOException::class.java) { parse(broken) })
    }

    @Test
    fun maskedTextOffsets() {
        // With mask ##-##, original offsets 0, 3, 4 and 6 are expected at 0, 4, 5 and 8, and
        // mapping 4 and 8 back gives 3 and 6, so both directions agree on those points.
        val holder = MultiTypeHolder(0, MaskedField(MaskedField.Config("##-##")))
        assertEquals(listOf(0, 4, 5, 8), listOf(0, 3, 4, 6).map { holder.originalToTransformed(it) })
        assertEquals(listOf(0, 3, 6), listOf(0, 4, 8).map { holder.transformedToOriginal(it) })
        val plain = MultiTypeHolder(0, MaskedField(MaskedField.Config(null)))
        assertEquals(3, plain.originalToTransformed(3))
        assertEquals(3, plain.transformedToOriginal(3))
    }

    /**
     * Its field is set to true only by the constructor, so reading false proves that an instance
     * was made without running it.
     */
    class Counted {
        val initialised = true
    }

    @Test
    fun instanceWithoutConstructor() {
        val created = MultiTypeHolder(0, Counted::class.java).create() as Counted
        assertFalse(created.initialised)
        // An interface cannot be instantiated; the message is expected to start with the type's
        // toString form.
        val error = assertThrows(RuntimeException::class.java) { MultiTypeHolder(0, Runnable::class.java).create() }
        assertTrue(error.message!!.startsWith("Unable to create instance of interface java.lang.Runnable."))
    }

    @Test
    fun itemBounds() {
        val host = FrameLayout(app)
        host.setPadding(3, 0, 7, 0)
        val child = android.view.View(app)
        host.addView(child)
        host.layout(0, 0, 100, 50)
        // Set after the frame's layout, which would want its own kind of layout parameters.
        child.layoutParams = ItemLayoutParams(10, 10).apply {
            leftMargin = 2
            rightMargin = 4
            decorInsets.set(1, 0, 5, 0)
        }
        // Start is the child's left minus its left inset and margin, 20 - 1 - 2 = 17; end is its
        // right plus its right inset and margin, 30 + 5 + 4 = 39.
        child.layout(20, 0, 30, 10)
        val holder = MultiTypeHolder(0, LayoutManagerBase(host))
        assertEquals(17, holder.getChildStart(child))
        assertEquals(39, holder.getChildEnd(child))
        // The parent's usable range runs from its left padding, 3, to its width minus its right
        // padding, 100 - 7 = 93.
        assertEquals(3, holder.getParentStart())
        assertEquals(93, holder.getParentEnd())
        assertSame(child, holder.getChildAt(0))
    }

    @Test
    fun concatKdf() {
        val secret = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        // Expected key: SHA-256 over a 4-byte counter of 1, then the secret's 16 bytes, then the
        // non-null info parts 1 and 2, 3, 23 bytes in all; null parts add no bytes.
        val key = MultiTypeHolder(29).deriveKey(secret, byteArrayOf(1), null, byteArrayOf(2, 3), null, null)
        val expected = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(0, 0, 0, 1) + secret.encoded + byteArrayOf(1, 2, 3))
        assertArrayEquals(expected, key.encoded)
        assertEquals("AES", key.algorithm)

        val holder = MultiTypeHolder(29)
        (holder.target as ProviderHolder).provider = SecurityProvider("Empty")
        assertThrows(KdfException::class.java) { holder.deriveKey(secret, null, null, null, null, null) }

        // The length comes first as four big-endian bytes, so null gives a zero length and abc
        // gives 0, 0, 0, 3 before its three bytes.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0), MultiTypeHolder.withLengthPrefix(null))
        assertArrayEquals(byteArrayOf(0, 0, 0, 3, 0x61, 0x62, 0x63), MultiTypeHolder.withLengthPrefix("abc".toByteArray()))
    }

    @Test
    fun recorderAndEncoderOutcome() {
        // Kind 9 ties the holder to a recorder; on success the recorder is expected to finish with
        // its stopError, here 3.
        val recorder = VideoRecorder(VideoRecorder.Recording(false)).apply { stopError = 3 }
        MultiTypeHolder(9, recorder).onSuccess(null)
        assertEquals(3, recorder.finishCode)
        // A failure on a non-persistent recording is expected to finish it with code 8; a
        // persistent one is left unfinished.
        MultiTypeHolder(9, recorder).onFailure(RuntimeException("boom"))
        assertEquals(8, recorder.finishCode)
        val persistent = VideoRecorder(VideoRecorder.Recording(true))
        MultiTypeHolder(9, persistent).onFailure(RuntimeException("boom"))
        assertNull(persistent.finishCode)

        val encoder = MediaEncoder()
        val holder = MultiTypeHolder(1, EncoderRef(encoder))
        holder.onSuccess(null)
        assertEquals(-1, encoder.errorType)
        // For the encoder, success is expected to set error type -1, an IllegalStateException 0,
        // and a CodecException 1 with that exception kept as the cause.
        holder.onFailure(IllegalStateException("state"))
        assertEquals(0, encoder.errorType)
        val codecError = MediaCodec.CodecException::class.java
            .getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(1, 1, "codec")
        holder.onFailure(codecError)
        assertEquals(1, encoder.errorType)
        assertSame(codecError, encoder.errorCause)
    }

    /**
     * Records every call with its arguments; submit always succeeds, while confirm calls answer
     * with the shared result or with the given failure when one is set.
     */
    private class Backend(val failure: Throwable? = null) : BackendApi {
        val calls = ArrayList<List<Any?>>()
        val result = IntentResult()

        override suspend fun submit(params: CreateParams, options: RequestOptions): Result<Any?> {
            calls.add(listOf("submit", params, options))
            return Result.success("session")
        }

        override suspend fun confirmPayment(id: String, params: ConfirmParams, options: RequestOptions) = answer("payment", id, params, options)

        override suspend fun confirmSetup(id: String, params: ConfirmParams, options: RequestOptions) = answer("setup", id, params, options)

        private fun answer(kind: String, id: String, params: ConfirmParams, options: RequestOptions): Result<IntentResult> {
            calls.add(listOf(kind, id, params, options))
            return if (failure == null) Result.success(result) else Result.failure(failure)
        }
    }

    @Test
    fun backendCalls() = runBlocking {
        val backend = Backend()
        val holder = MultiTypeHolder(0, backend)
        val details = ExtraDetails(mapOf("k" to "v"))
        // The ten arguments are expected to be rearranged into CreateParams with automatic
        // processing, and the key and account into RequestOptions.
        assertEquals("session", holder.requestSession("key", "acct", "s2", "s3", "s4", "s5", details, 7, "s6", "s7").getOrNull())
        assertEquals(
            listOf("submit", CreateParams("s2", ProcessingMode.Automatic, "s5", "s3", "s4", details, "s7", 7, "s6"), RequestOptions(4, "key", "acct")),
            backend.calls.removeAt(0)
        )

        // The intent id is the client secret up to _secret_, so pi_1_secret_x targets pi_1, and
        // the pi_ prefix selects the payment confirm call.
        val paid = holder.sendEncodedRequest("key", "pi_1_secret_x", "acct", "extra", PlainSource("pm", "v"))
        assertSame(backend.result, paid.getOrNull())
        assertEquals(
            listOf("payment", "pi_1", SourceConfirmParams("pi_1_secret_x", "pm", "v", "extra", null), RequestOptions(4, "key", "acct")),
            backend.calls.removeAt(0)
        )
        // A seti_ secret is expected to reach the setup confirm call, with the reference source
        // turned into saved params that carry the detail map.
        holder.sendRequest("key", "seti_2_secret_y", "acct", "extra", ReferenceSource("pm", details))
        assertEquals(
            listOf("setup", "seti_2", SavedConfirmParams("seti_2_secret_y", "pm", "extra", mapOf("k" to "v")), RequestOptions(4, "key", "acct")),
            backend.calls.removeAt(0)
        )

        // Both calls are expected to fail before reaching the backend, which the empty call list
        // then confirms.
        assertTrue(holder.sendEncodedRequest("key", "seti_2_secret_y", "acct", "extra", PlainSource("pm", null)).exceptionOrNull() is IllegalArgumentException)
        assertTrue(holder.sendRequest("key", "bad", "acct", "extra", PlainSource("pm", null)).isFailure)
        assertTrue(backend.calls.isEmpty())

        val failure = IOException("offline")
        val failing = MultiTypeHolder(0, Backend(failure)).sendRequest("key", "seti_2_secret_y", "acct", "e", DetailedSource("pm", 1, details))
        assertSame(failure, failing.exceptionOrNull())
    }

    @Test
    fun toRequestSources() {
        val details = ExtraDetails(mapOf("k" to 1))
        // A detailed source keeps its value and turns its details into the plain map; a reference
        // source with null details gives null.
        assertEquals(SourceConfirmParams("cs", "pm", 1, "x", mapOf("k" to 1)), MultiTypeHolder.toRequest(DetailedSource("pm", 1, details), "cs", "x"))
        assertEquals(SavedConfirmParams("cs", "pm", "x", null), MultiTypeHolder.toRequest(ReferenceSource("pm", null), "cs", "x"))
    }

    @Test
    fun freeBytesOfOutputFolder() {
        val folder = File(System.getProperty("java.io.tmpdir"))
        // Registered as 100 blocks, 20 free and 10 available; the holder is expected to report the
        // available ones, 10 x 4096 = 40960 bytes.
        ShadowStatFs.registerStats(folder, 100, 20, 10)
        assertEquals(10L * 4096, MultiTypeHolder(OutputOptions(OutputOptions.Data(File(folder, "clip.mp4")))).getAvailableBytes())
        assertEquals(Long.MAX_VALUE, MultiTypeHolder(OutputOptions(OutputOptions.Data(File("clip.mp4")))).getAvailableBytes())
        assertThrows(AssertionError::class.java) { MultiTypeHolder(13, null).getAvailableBytes() }
    }

    @Test
    fun fragmentInToString() {
        val fragment = ManagerFragment()
        // Kind 10 is expected to append the fragment to toString; kind 11 leaves it out.
        assertTrue(MultiTypeHolder(10, fragment).toString().endsWith("{fragment=$fragment}"))
        assertFalse(MultiTypeHolder(11, fragment).toString().contains("fragment="))
    }
}
