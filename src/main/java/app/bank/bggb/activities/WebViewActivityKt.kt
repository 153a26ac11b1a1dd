@file:JvmName("WebViewActivityKt")

package app.bank.bggb.activities

import android.util.Log

/**
 * Writes its message to the Android log under the app's tag.
 */
fun logIt(message: String) {
    Log.d("BGGB", message)
}
