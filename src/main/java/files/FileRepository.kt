/*
 * Gathers a file store, file access, a network client, an I/O scheduler and two untyped
 * dependencies into one holder.
 */
package files

import access.AppFileAccess
import network.NetworkClient
import scheduling.IoScheduler
import storage.FileStore

class FileRepository(
    val fileStore: FileStore,
    val fileAccess: AppFileAccess,
    val networkClient: NetworkClient,
    val first: Any,
    val io: IoScheduler,
    val second: Any
)
