/*
 * Keeps the Android Context it is constructed with as a public property.
 */
package access

import android.content.Context

class AppFileAccess(val context: Context)
