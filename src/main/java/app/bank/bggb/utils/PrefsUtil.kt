/*
 * Reads and writes one login flag in a private preferences file. saveUserLogin sets it,
 * isUserLoggedIn reports false until then, and clearAll erases every key in that file.
 */
package app.bank.bggb.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the logged-in flag in the app's preferences, so it survives a new launch.
 */
object PrefsUtil {
    private const val PREFS_NAME = "bggb_prefs"
    private const val KEY_USER_LOGGED_IN = "user_logged_in"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isUserLoggedIn(context: Context): Boolean =
        prefs(context).getBoolean(KEY_USER_LOGGED_IN, false)

    fun saveUserLogin(context: Context) {
        // apply writes to disk in the background, but it updates the in-memory value at once, so
        // an immediate isUserLoggedIn already sees true.
        prefs(context).edit().putBoolean(KEY_USER_LOGGED_IN, true).apply()
    }

    fun clearAll(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
