/*
 * Holds an Android Context, exposed as the context property.
 */
package prefs

import android.content.Context

class AppPreferences(val context: Context)
