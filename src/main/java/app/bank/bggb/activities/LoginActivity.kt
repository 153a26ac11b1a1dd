/*
 * Collects a username and password and checks only that both are non-blank. It then shows a
 * loading dialog for three seconds before recording the login in preferences and opening
 * DashboardActivity. If preferences already report a logged-in user, onCreate sends the user
 * straight to the dashboard.
 */
package app.bank.bggb.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import app.bank.bggb.R
import app.bank.bggb.utils.PrefsUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class LoginActivity : AppCompatActivity(), View.OnClickListener {
	private lateinit var username: TextInputEditText
	private lateinit var password: TextInputEditText
	private lateinit var loginButton: MaterialButton

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)

		// showDashboard calls finish, but onCreate continues, so the views below are still bound.
		if (PrefsUtil.isUserLoggedIn(this)) {
			showDashboard()
		}

		username = findViewById(R.id.login_username)
		password = findViewById(R.id.login_password)
		loginButton = findViewById(R.id.login_button)

		loginButton.setOnClickListener(this)
	}

	private fun doLogin() {
		if (!verifyLogin()) {
			return
		}

		// The safe cast plus the null checks mean the keyboard is hidden only when both the
		// service and a focused view exist.
		val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
		val view = currentFocus

		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.windowToken, 0)
		}

		val loadingDialog = MaterialDialog(this)
			.customView(R.layout.layout_loading_dialog)

		loadingDialog.show()

		// After 3000 ms, dismisses the dialog, saves the login and opens the dashboard, in that
		// order.
		Handler().postDelayed({
			loadingDialog.dismiss()
			PrefsUtil.saveUserLogin(this)
			showDashboard()
		}, 3000L)
	}

	private fun showDashboard() {
		startActivity(Intent(this, DashboardActivity::class.java))
		finish()
	}

	/**
	 * The password is checked only when the username is non-blank, so at most one field gets an
	 * error per call. Whitespace-only input counts as empty.
	 */
	private fun verifyLogin(): Boolean {
		val usernameStr = username.editableText.toString()
		var valid = false

		if (usernameStr.trim().isEmpty()) {
			username.error = "Required"
		} else {
			val passwordStr = password.editableText.toString()

			if (passwordStr.trim().isEmpty()) {
				password.error = "Required"
			} else {
				valid = true
			}
		}

		return valid
	}

	override fun onClick(v: View?) {
		if (v?.id == R.id.login_button) {
			doLogin()
		}
	}
}
