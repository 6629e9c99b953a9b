/*
 * Acts as one Provider whose get() chooses what to build from the index fixed at construction,
 * casting the shared source.arg to whatever type that branch needs. Most branches wrap or read a
 * SavedStateHandle, Context or Application. Branches 13, 15 and 17 return the process-wide
 * PaymentConfiguration: they load it from stored preferences the first time and cache it in
 * PaymentConfiguration.instance. Every call builds a new object, except where a branch returns the
 * argument itself, a property of it, or the cached configuration. If the index and the argument
 * type don't match, the cast in that branch throws.
 */
package app.provider

import access.AppFileAccess
import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.p0_2
import callbacks.ContextCallback
import camera.CameraCaptureController
import capture.PendingCaptureListener
import components.ContextComponent
import config.Configuration
import di.Provider
import di.ProviderArgs
import files.FileRepository
import functions.IndexedOperation
import network.NetworkClient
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
import storage.FileStore
import summary.SummarizerRepository
import ui.IndexedTask
import util.Checks
import util.ContextFactories
import web.AppPackage

/**
 * index chooses the branch in get(). Values 0 to 27 each have their own branch, and any other
 * value, negatives included, goes to the final else branch.
 */
class ProviderFactory(val source: ProviderArgs, val index: Int) : Provider<Any?> {

    /**
     * Discards its first argument and forwards the other two unchanged to the primary constructor.
     */
    constructor(ignored: Any?, source: ProviderArgs, index: Int) : this(source, index)

    override fun get(): Any? {
        return when (index) {
            0 -> source.arg as Application
            1 -> SavedStateHolder(source.arg as SavedStateHandle)
            2 -> source.arg as Application
            3 -> SummarizerRepository(source.arg as SavedStateHandle)
            4 -> AutoDataItemRepository(source.arg as SavedStateHandle)
            5 -> EnclosureDataItemClassRepository(source.arg as SavedStateHandle)
            6 -> EnclosureDataItemRepository(source.arg as SavedStateHandle)
            7 -> UseCaseManager(source.arg as SavedStateHandle)
            8 -> AutoDataItemClassRepository(source.arg as SavedStateHandle)
            9 -> ContextComponent(source.arg as Context)
            10 -> AppPackage((source.arg as Context).packageName)
            11 -> AppPackage((source.arg as Context).packageName)
            12 -> ContextFactories.create(source.arg as Context)
            13 -> {
                val appContext = source.arg as Context
                // A cached configuration is reused as it is. Otherwise a new one is built from the
                // stored publishable key and account ID. For example, a stored key with no account
                // ID gives PaymentConfiguration(key, null).
                var configuration: PaymentConfiguration? = PaymentConfiguration.instance
                if (configuration == null) {
                    var loaded: PaymentConfiguration? = null
                    val prefs = PaymentConfigStorage(appContext).prefs
                    val publishableKey = prefs.getString("key_publishable_key", null)
                    if (publishableKey != null) {
                        val accountId = prefs.getString("key_account_id", null)
                        loaded = PaymentConfiguration(publishableKey, accountId)
                    }
                    // With no stored publishable key there is nothing to load, so the branch
                    // throws instead of returning null. The instance is cached only after a
                    // successful load.
                    if (loaded == null) {
                        throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
                    }
                    // After this assignment, later calls to branches 13, 15 or 17 skip the
                    // preference read.
                    PaymentConfiguration.instance = loaded
                    configuration = loaded
                }
                configuration
            }
            14 -> source.arg as Application
            // Same load-or-cache sequence as branch 13, except that the argument must be an
            // Application rather than any Context.
            15 -> {
                val application = source.arg as Application
                var configuration: PaymentConfiguration? = PaymentConfiguration.instance
                if (configuration == null) {
                    var loaded: PaymentConfiguration? = null
                    val prefs = PaymentConfigStorage(application).prefs
                    val publishableKey = prefs.getString("key_publishable_key", null)
                    if (publishableKey != null) {
                        val accountId = prefs.getString("key_account_id", null)
                        loaded = PaymentConfiguration(publishableKey, accountId)
                    }
                    if (loaded == null) {
                        throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
                    }
                    PaymentConfiguration.instance = loaded
                    configuration = loaded
                }
                configuration
            }
            16 -> {
                val application = source.arg as Application
                // A new task and callback are created on every call and passed, with a fixed
                // identifier, to IdentifiedRequestManager.
                val task = IndexedTask(28)
                val callback = ContextCallback(22, application)
                IdentifiedRequestManager(577365562050L, task, callback)
            }
            17 -> {
                val appContext = source.arg as Context
                // Same load-or-cache sequence as branch 13, again taking a plain Context.
                var configuration: PaymentConfiguration? = PaymentConfiguration.instance
                if (configuration == null) {
                    var loaded: PaymentConfiguration? = null
                    val prefs = PaymentConfigStorage(appContext).prefs
                    val publishableKey = prefs.getString("key_publishable_key", null)
                    if (publishableKey != null) {
                        val accountId = prefs.getString("key_account_id", null)
                        loaded = PaymentConfiguration(publishableKey, accountId)
                    }
                    if (loaded == null) {
                        throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
                    }
                    PaymentConfiguration.instance = loaded
                    configuration = loaded
                }
                configuration
            }
            18 -> p0_2.k(source.arg as PendingCaptureListener)
            19 -> (source.arg as Application).applicationContext
            20 -> {
                // The handle is returned unchanged after Checks.requireProvided has been given it,
                // so any rejection there happens when the value is provided.
                val savedStateHandle = (source.arg as PendingCaptureListener).savedStateHandle
                Checks.requireProvided(savedStateHandle)
                savedStateHandle
            }
            21 -> AppPreferences(source.arg as Application)
            22 -> (source.arg as Application).packageName
            23 -> {
                val identifier = (source.arg as Configuration).identifier
                Checks.requireProvided(identifier)
                identifier
            }
            24 -> (source.arg as Configuration).settings
            25 -> (source.arg as InitialState).screenState
            26 -> CameraCaptureController(source.arg as Application, 14)
            27 -> {
                val application = source.arg as Application
                // One IoScheduler instance is shared by the FileStore, the NetworkClient and the
                // FileRepository built below.
                val io = IoScheduler.instance
                val fileStore = FileStore(application, io)
                val fileAccess = AppFileAccess(application)
                val networkClient = NetworkClient(io, null, 30)
                val firstCallback = com.facebook.appevents.b_2(22)
                val secondCallback = com.facebook.appevents.b_2(23)
                FileRepository(fileStore, fileAccess, networkClient, firstCallback, io, secondCallback)
            }
            else -> {
                // Reached for every index without its own branch. It builds an
                // IdentifiedRequestManager like branch 16, but with an IndexedOperation and a
                // different identifier.
                val application = source.arg as Application
                val operation = IndexedOperation(5)
                val callback = ContextCallback(22, application)
                IdentifiedRequestManager(527113280969L, operation, callback)
            }
        }
    }
}
