/*
 * Shows a screen with two buttons, each of which opens WebViewActivity and then closes this
 * screen. The EMI button passes a page address in WebViewActivity.EXTRA_WEBSITE_LINK. The login
 * button passes no extra, so WebViewActivity falls back to its BASE_URL.
 */
package app.bank.bggb.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.bank.bggb.R

import com.google.android.material.button.MaterialButton

class WebLoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var loginButton: MaterialButton
    private lateinit var emiButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_login)

        emiButton = findViewById(R.id.web_login_emi_button)
        loginButton = findViewById(R.id.web_login_login_button)
        // The activity itself listens to both buttons, and onClick tells them apart by view id. A
        // null view matches neither branch, so nothing happens.
        loginButton.setOnClickListener(this)
        emiButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.web_login_emi_button -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.EXTRA_WEBSITE_LINK, "https://bank.example/emi-calculator.php")
                startActivity(intent)
                // Calling finish after startActivity takes this screen off the back stack, so
                // pressing back in the web view does not return here.
                finish()
            }
            R.id.web_login_login_button -> {
                val intent = Intent(this, WebViewActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
