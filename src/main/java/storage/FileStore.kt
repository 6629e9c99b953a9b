/*
 * A file store built from an Android Context and the single IoScheduler instance.
 */
package storage

import android.content.Context
import scheduling.IoScheduler

class FileStore(val context: Context, val io: IoScheduler)
