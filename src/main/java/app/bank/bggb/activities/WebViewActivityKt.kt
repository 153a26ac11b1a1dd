@file:JvmName("WebViewActivityKt")

package app.bank.bggb.activities

/**
 * Ignores its message, so calling it has no effect.
 */
fun logIt(message: String) {
}
