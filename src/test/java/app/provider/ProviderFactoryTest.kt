/*
 * Checks that ProviderFactory's get() returns the value its index selects, often built from the
 * argument or read off it. PaymentConfiguration keeps any loaded configuration in a static
 * instance. Tests that load it therefore depend on that instance being cleared after each test and
 * before each load they want to observe.
 */
package app.provider

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import camera.CameraCaptureController
import capture.PendingCaptureListener
import components.ContextComponent
import config.Configuration
import di.ProviderArgs
import files.FileRepository
import functions.IndexedOperation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payments.PaymentConfigStorage
import payments.PaymentConfiguration
import prefs.AppPreferences
import repositories.AutoDataItemClassRepository
import repositories.AutoDataItemRepository
import repositories.EnclosureDataItemClassRepository
import repositories.EnclosureDataItemRepository
import repositories.UseCaseManager
import requests.IdentifiedRequestManager
import scheduling.IoScheduler
import sheet.InitialState
import state.SavedStateHolder
import summary.SummarizerRepository
import ui.IndexedTask
import web.AppPackage

@RunWith(RobolectricTestRunner::class)
class ProviderFactoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh factory for every call, so only statically held state carries from one call
     * to the next.
     */
    private fun get(arg: Any?, index: Int) = ProviderFactory(ProviderArgs(arg), index).get()

    @After
    fun clearConfiguration() {
        PaymentConfiguration.instance = null
    }

    @Test
    fun applicationAndItsValues() {
        // Indices 0, 2 and 14 are expected to return the application itself; an argument of
        // another type fails the cast with ClassCastException.
        for (index in listOf(0, 2, 14)) assertSame(app, get(app, index))
        assertSame(app.applicationContext, get(app, 19))
        assertEquals(app.packageName, get(app, 22))
        assertThrows(ClassCastException::class.java) { get("not an app", 0) }
    }

    @Test
    fun appPackageValue() {
        assertEquals(AppPackage(app.packageName), get(app, 10))
        // The form with a null first argument is expected to give, at index 11, the same package
        // value as index 10.
        assertEquals(get(app, 10), ProviderFactory(null, ProviderArgs(app), 11).get())
    }

    @Test
    fun handleBackedObjects() {
        val handle = SavedStateHandle()
        assertSame(handle, (get(handle, 1) as SavedStateHolder).savedStateHandle)
        assertSame(handle, (get(handle, 3) as SummarizerRepository).savedStateHandle)
        assertSame(handle, (get(handle, 4) as AutoDataItemRepository).savedStateHandle)
        assertSame(handle, (get(handle, 5) as EnclosureDataItemClassRepository).savedStateHandle)
        assertSame(handle, (get(handle, 6) as EnclosureDataItemRepository).savedStateHandle)
        assertSame(handle, (get(handle, 7) as UseCaseManager).savedStateHandle)
        assertSame(handle, (get(handle, 8) as AutoDataItemClassRepository).savedStateHandle)
    }

    @Test
    fun contextBoundObjects() {
        assertSame(app, (get(app, 9) as ContextComponent).context)
        assertSame(app, (get(app, 12) as android.content.ContextWrapper).baseContext)
        assertSame(app, (get(app, 21) as AppPreferences).context)
        val controller = get(app, 26) as CameraCaptureController
        assertSame(app, controller.context)
        assertEquals(14, controller.kind)
    }

    @Test
    fun paymentConfigurationLoad() {
        for (index in listOf(13, 15, 17)) {
            // Cleared on each pass, so every index starts from an empty cache with nothing stored.
            PaymentConfiguration.instance = null
            val error = assertThrows(IllegalStateException::class.java) { get(app, index) }
            assertEquals("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().", error.message)
            // A failed load is expected to leave no instance behind.
            assertNull(PaymentConfiguration.instance)
        }
        // commit writes synchronously, so the next load already sees the key.
        PaymentConfigStorage(app).prefs.edit().putString("key_publishable_key", "pk_test").commit()
        val loaded = get(app, 13) as PaymentConfiguration
        // The first successful load is expected to become the cached instance.
        assertEquals(PaymentConfiguration("pk_test", null), loaded)
        assertSame(loaded, PaymentConfiguration.instance)
        PaymentConfigStorage(app).prefs.edit().putString("key_account_id", "acct_1").commit()
        // The cached configuration wins over what is stored now.
        assertSame(loaded, get(app, 15))
        // Cleared, so index 17 reads storage again and picks up the account id as well.
        PaymentConfiguration.instance = null
        assertEquals(PaymentConfiguration("pk_test", "acct_1"), get(app, 17))
    }

    @Test
    fun listenerValues() {
        val handle = SavedStateHandle()
        val listener = PendingCaptureListener(handle)
        // Index 18 is expected to make a new handle on each call; index 20 returns the listener's
        // own handle and fails with NullPointerException when it has none.
        val newHandle = get(listener, 18)
        assertTrue(newHandle is SavedStateHandle)
        assertNotSame(handle, newHandle)
        assertSame(handle, get(listener, 20))
        assertThrows(NullPointerException::class.java) { get(PendingCaptureListener(null), 20) }
    }

    @Test
    fun configurationFields() {
        val settings = Any()
        assertEquals("id-1", get(Configuration("id-1", settings), 23))
        assertSame(settings, get(Configuration("id-1", settings), 24))
        // A null id is expected to fail with NullPointerException instead of returning null.
        assertThrows(NullPointerException::class.java) { get(Configuration(null, settings), 23) }
    }

    @Test
    fun initialScreenState() {
        assertEquals("screen", get(InitialState(true, "Pay", false, "screen"), 25))
    }

    @Test
    fun requestManagers() {
        val manager = get(app, 16) as IdentifiedRequestManager
        // Index 16 builds its own manager; any index not listed, including -1, 28 and 100, is
        // expected to fall to a default manager with another id and task, and both share a
        // callback of kind 22.
        assertEquals(577365562050L, manager.id)
        assertEquals(28, (manager.task as IndexedTask).kind)
        assertEquals(22, manager.callback.kind)
        assertSame(app, manager.callback.context)
        for (index in listOf(-1, 28, 100)) {
            val other = get(app, index) as IdentifiedRequestManager
            assertEquals(527113280969L, other.id)
            assertEquals(5, (other.task as IndexedOperation).kind)
            assertEquals(22, other.callback.kind)
        }
    }

    @Test
    fun fileRepository() {
        val repository = get(app, 27) as FileRepository
        // The repository, its file store and its network client are expected to share the single
        // IoScheduler instance, with a 30 second timeout on the client.
        assertSame(IoScheduler.instance, repository.io)
        assertSame(repository.io, repository.fileStore.io)
        assertSame(repository.io, repository.networkClient.io)
        assertEquals(30, repository.networkClient.timeoutSeconds)
        assertSame(app, repository.fileStore.context)
        assertEquals(22, (repository.first as com.facebook.appevents.b_2).kind)
        assertEquals(23, (repository.second as com.facebook.appevents.b_2).kind)
    }
}
