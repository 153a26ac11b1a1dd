/*
 * Hosts a WebView that opens either the address passed in EXTRA_WEBSITE_LINK or BASE_URL, and
 * shows a progress bar while each page loads. onCreate sets the layout before the lazy view fields
 * are first read. It installs the client, JavaScript and download handling before the first
 * loadUrl. Downloads go to another app through a view intent. Back presses walk the WebView
 * history, except on the base page.
 */
package app.bank.bggb.activities

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ContentLoadingProgressBar

import app.bank.bggb.R

class WebViewActivity : AppCompatActivity() {

    companion object {
        const val BASE_URL = "https://bank.example/app"
        const val EXTRA_WEBSITE_LINK = "bggb_website_link_extra"
    }

    /**
     * This is resolved on first access, which must come after setContentView, because before that
     * the layout holds no such view.
     */
    private val webView by lazy { findViewById<WebView>(R.id.activity_web_view) }
    private val progressBar by lazy { findViewById<ContentLoadingProgressBar>(R.id.activity_web_view_progress_bar) }
    private lateinit var websiteLink: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // A missing extra makes the view open BASE_URL.
        websiteLink = intent.getStringExtra(EXTRA_WEBSITE_LINK) ?: BASE_URL
        progressBar.hide()
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        configureWebView()
        webView.loadUrl(websiteLink)
    }

    private fun configureWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                hideProgress()
            }
        }

        webView.settings.apply {
            javaScriptEnabled = true
        }

        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String,
                userAgent: String?,
                contentDisposition: String?,
                mimeType: String,
                contentLength: Long
            ) {
                // Every download, whatever its type, goes to showPdf with the MIME type the server
                // reported.
                showPdf(url, mimeType)
            }
        })
    }

    private fun showPdf(url: String, mimeType: String) {
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.parse(url), mimeType)
        }.also { intent ->
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    private fun showProgress() {
        progressBar.show()
    }

    private fun hideProgress() {
        progressBar.hide()
    }

    override fun onBackPressed() {
        // The base page closes the activity instead of going back in the history
        if (webView.url == "$BASE_URL/base/")
            super.onBackPressed()
        else
            if (webView.canGoBack())
                webView.goBack()
            else
                super.onBackPressed()
    }
}
