/*
 * Robolectric tests for WebLoginActivity and WebViewActivity. The web login buttons start the web
 * view with or without a link extra. The web view loads that link or BASE_URL, enables JavaScript,
 * shows a progress bar between page start and finish, passes downloads to a viewer and handles
 * Back. webLoginClick and openWebView build the activities, and the webView extension finds the
 * WebView by id.
 */
package app.bank.bggb.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebView
import app.bank.bggb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebActivitiesTest {
    /**
     * Taps the given button, checks that the activity finishes, and returns the intent it started,
     * which must target WebViewActivity.
     */
    private fun webLoginClick(buttonId: Int): Intent {
        val activity = Robolectric.buildActivity(WebLoginActivity::class.java).setup().get()
        activity.findViewById<View>(buttonId).performClick()
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        return intent
    }

    private fun openWebView(link: String?): WebViewActivity {
        // putExtra with a null string still stores the key; getStringExtra then returns null, the
        // same as with no extra.
        val intent = Intent().putExtra(WebViewActivity.EXTRA_WEBSITE_LINK, link)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private val WebViewActivity.webView get() = findViewById<WebView>(R.id.activity_web_view)

    @Test
    fun webLoginOpensTheEmiCalculatorOrTheBasePage() {
        val emi = webLoginClick(R.id.web_login_emi_button)
        assertEquals("https://bank.example/emi-calculator.php", emi.getStringExtra(WebViewActivity.EXTRA_WEBSITE_LINK))

        val login = webLoginClick(R.id.web_login_login_button)
        assertNull(login.getStringExtra(WebViewActivity.EXTRA_WEBSITE_LINK))
        // Starting the web view from that intent, which has no link, loads BASE_URL.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, login).setup().get()
        assertEquals(WebViewActivity.BASE_URL, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun webViewLoadsWithJavaScriptAndShowsProgressWhileAPageLoads() {
        val activity = openWebView("https://bank.example/page")
        val webView = activity.webView
        val progress = activity.findViewById<View>(R.id.activity_web_view_progress_bar)
        // Runs pending main-looper work so the initial load has settled before the checks.
        ShadowLooper.idleMainLooper()

        assertEquals("https://bank.example/page", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(View.GONE, progress.visibility)

        // The test calls the client's callbacks directly, as a page load would, and idles 500 ms
        // after each so any posted visibility change takes effect.
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, "https://bank.example/page", null)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, progress.visibility)

        client.onPageFinished(webView, "https://bank.example/page")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun downloadsGoToAViewerOfTheirTypeWhenThereIsOne() {
        val activity = openWebView(null)
        val listener = shadowOf(activity.webView).downloadListener
        val url = "https://bank.example/file.pdf"

        // No viewer is registered yet, so the download starts nothing.
        listener.onDownloadStart(url, null, null, "application/pdf", 10L)
        assertNull(shadowOf(activity).nextStartedActivity)

        // The registration matches a view intent with both this URI and this MIME type; after it,
        // the same download starts ACTION_VIEW carrying both.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }
        )
        listener.onDownloadStart(url, null, null, "application/pdf", 10L)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(url), started.data)
        assertEquals("application/pdf", started.type)
    }

    @Test
    fun backGoesBackInHistoryButClosesOnTheBasePageOrWithoutHistory() {
        val activity = openWebView("https://bank.example/page")
        // With history reported, Back calls goBack once and keeps the activity open.
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // On a page under BASE_URL plus "/base/", Back finishes the activity without another
        // goBack, even though history is still reported.
        activity.webView.loadUrl("${WebViewActivity.BASE_URL}/base/")
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertTrue(activity.isFinishing)

        // A new activity reports no history by default, so Back finishes it.
        val noHistory = openWebView("https://bank.example/page")
        noHistory.onBackPressed()
        assertTrue(noHistory.isFinishing)
    }

    @Test
    fun logItWritesToTheLog() {
        // logIt writes its message at debug level, which appears among the logs Robolectric
        // captures.
        logIt("x")
        assertTrue(ShadowLog.getLogs().any { it.msg == "x" && it.type == Log.DEBUG })
    }
}
