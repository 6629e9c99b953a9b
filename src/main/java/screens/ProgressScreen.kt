/*
 * Keeps the LayoutInflater it was constructed with and nothing else.
 */
package screens

import android.view.LayoutInflater

class ProgressScreen(val layoutInflater: LayoutInflater)
