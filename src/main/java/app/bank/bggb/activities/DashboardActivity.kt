/*
 * Shows a list of circulars built at startup from a string-array resource, each with a random
 * six-character id and a random day of the month, and narrows it by a picked date and by search
 * text. Both filters live in filterDate and filterString. Every listener that changes either one
 * calls filterData, which applies both filters to the full list, hands the result to the adapter
 * and toggles the empty view. The floating button opens the date picker or clears the date filter,
 * and it hides while scrolling down. Logging out asks for confirmation, then clears stored
 * preferences and returns to LoginActivity.
 */
package app.bank.bggb.activities

import android.app.DatePickerDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.bank.bggb.R
import app.bank.bggb.adapters.DashboardAdapter
import app.bank.bggb.models.Circular
import app.bank.bggb.utils.DatePart
import app.bank.bggb.utils.PrefsUtil
import app.bank.bggb.utils.comparable
import app.bank.bggb.utils.part
import app.bank.bggb.utils.withDate
import app.bank.bggb.utils.zeroTime

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Calendar
import java.util.Date

import kotlin.random.Random

class DashboardActivity : AppCompatActivity(),
	DatePickerDialog.OnDateSetListener,
	SearchView.OnCloseListener,
	SearchView.OnQueryTextListener,
	View.OnClickListener,
	View.OnLongClickListener {

	/**
	 * Null means no date filter. When set, it holds a date with its time zeroed by onDateSet.
	 */
	private var filterDate: Date? = null
	/**
	 * Null means no text filter. Search query callbacks set it, and closing the search view clears
	 * it.
	 */
	private var filterString: String? = null

	/**
	 * The 36 candidate characters for makeId.
	 */
	private val idChars = ('A'..'Z') + ('0'..'9')
	/**
	 * Seeded with the current time and shared by makeId and generateDate.
	 */
	private val random = Random(System.currentTimeMillis())

	private lateinit var toolbar: Toolbar
	private lateinit var recyclerView: RecyclerView
	private lateinit var emptyView: ViewGroup
	private lateinit var pickerFab: FloatingActionButton

	private lateinit var adapter: DashboardAdapter
	/**
	 * The full, unfiltered list. filterData always starts from it, so successive filters never
	 * stack on an already filtered result.
	 */
	private lateinit var circulars: List<Circular>

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_dashboard)

		// Must be filled before the adapter is created below.
		circulars = makeCirculars()

		toolbar = findViewById(R.id.dashboard_toolbar)
		recyclerView = findViewById(R.id.dashboard_recycler_view)
		emptyView = findViewById(R.id.dashboard_empty_view)
		pickerFab = findViewById(R.id.dashboard_fab)

		pickerFab.setOnClickListener(this)
		pickerFab.setOnLongClickListener(this)

		adapter = DashboardAdapter(circulars)

		recyclerView.layoutManager = LinearLayoutManager(this)
		recyclerView.adapter = adapter
		// Hides the button on downward scroll (dy > 0) and shows it on upward scroll. The
		// visibility check avoids repeated hide or show calls while scrolling continues.
		recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				val visible = pickerFab.visibility == View.VISIBLE

				if (dy > 0 && visible) {
					pickerFab.hide()
				} else if (dy < 0 && !visible) {
					pickerFab.show()
				}
			}
		})

		setSupportActionBar(toolbar)

		if (supportActionBar != null) {
			title = null
		}

		val dividerDrawable =
			ContextCompat.getDrawable(this, android.R.drawable.divider_horizontal_bright)

		// getDrawable may return null, so the divider is added only when the drawable resolves.
		if (dividerDrawable != null) {
			val itemDecoration =
				DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
			itemDecoration.setDrawable(dividerDrawable)
			recyclerView.addItemDecoration(itemDecoration)
		}

		// Sets the initial list or empty-view state for the unfiltered data.
		toggleEmptyView()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.dashboard_menu, menu)

		val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
		val searchItem = menu.findItem(R.id.search)
		val searchView = searchItem.actionView as SearchView

		searchView.queryHint = getString(R.string.search_hint)
		searchView.setOnCloseListener(this)
		searchView.setOnQueryTextListener(this)
		searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

		return true
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		var handled = false

		// item is nullable, so the safe call yields null and falls through as unhandled.
		if (item?.itemId == R.id.menu_dashboard_log_out) {
			logOut(false)
			handled = true
		}

		return handled
	}

	/**
	 * Reads adapter.itemCount, so it must run after the adapter has been updated.
	 */
	private fun toggleEmptyView() {
		val itemCount = adapter.itemCount
		recyclerView.visibility = if (itemCount == 0) View.INVISIBLE else View.VISIBLE
		emptyView.visibility = if (itemCount == 0) View.VISIBLE else View.INVISIBLE
	}

	private fun showDatePicker() {
		// Opens the picker on the current filter date, or on today when no filter is set.
		val date = filterDate ?: Date()

		val datePickerDialog = DatePickerDialog(
			this,
			this,
			date.part(DatePart.YEAR),
			date.part(DatePart.MONTH),
			date.part(DatePart.DAY)
		)

		datePickerDialog.show()
	}

	/**
	 * Rebuilds the visible list from circulars with whichever filters are set and swaps the button
	 * icon: clear while a date filter is active, filter otherwise.
	 */
	private fun filterData() {
		var data = circulars

		if (filterDate != null) {
			// Circular dates and filterDate are both time-zeroed, so equal comparable() values
			// mean the same day.
			val compare = filterDate!!.comparable()

			data = data.filter {
				it.date.comparable() == compare
			}

			pickerFab.setImageDrawable(fabClearIcon)
		} else {
			pickerFab.setImageDrawable(fabFilterIcon)
		}

		if (filterString != null) {
			data = data.filter {
				// contains is case-sensitive and checks both id and title. An empty query matches
				// every circular.
				it.id.contains(filterString!!) || it.title.contains(filterString!!)
			}
		}

		adapter.updateAdapter(data)
		toggleEmptyView()
	}

	/**
	 * When unconfirmed, shows a dialog whose Yes button calls back with true. finish removes the
	 * dashboard so Back does not return to it.
	 */
	private fun logOut(confirmed: Boolean) {
		if (confirmed) {
			PrefsUtil.clearAll(this)
			startActivity(Intent(this, LoginActivity::class.java))
			finish()
		} else {
			MaterialDialog(this)
				.title(text = "Confirm Log Out")
				.message(text = "Are you sure you want to log out?")
				.positiveButton(text = "Yes") {
					logOut(true)
				}
				.negativeButton(text = "No")
				.show()
		}
	}

	private fun makeCirculars(): List<Circular> {
		val titles = resources.getStringArray(R.array.circulars)
		val list = mutableListOf<Circular>()

		titles.forEach {
			val id = makeId()
			val date = generateDate()
			list.add(Circular(id, it, date, ""))
		}

		// Sorting is skipped for zero or one item. Otherwise items are ordered by ascending date.
		if (list.size > 1) {
			list.sortBy { it.date }
		}

		return list
	}

	private fun generateDate(): Date {
		// nextInt's upper bound is exclusive, so the day is 1 to 29. It is set on a calendar at
		// the current time, and the time is then zeroed.
		val randomDay = random.nextInt(1, 30)
		val calendar = Calendar.getInstance()

		calendar[Calendar.DAY_OF_MONTH] = randomDay

		return calendar.time.zeroTime()
	}

	private fun makeId(): String {
		// Shuffling the 36 characters and taking the first six means no character repeats within a
		// single id.
		return idChars
			.shuffled(random)
			.take(6)
			.joinToString("")
	}

	override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
		// Applies the picked year, month and day to the existing filter date, or to now. Zeroing
		// the time lets it match the time-zeroed circular dates.
		filterDate = (filterDate ?: Date()).withDate(year, month, dayOfMonth).zeroTime()
		filterData()
	}

	override fun onClose(): Boolean {
		filterString = null
		filterData()
		// Returning false lets the SearchView run its default close behaviour.
		return false
	}

	override fun onQueryTextSubmit(query: String?): Boolean {
		filterString = query
		filterData()
		// Returning true marks the submit as handled here.
		return true
	}

	override fun onQueryTextChange(newText: String?): Boolean {
		filterString = newText
		// Refilters on every text change, so the list follows typing.
		filterData()
		return true
	}

	/**
	 * The same tap either clears an active date filter or opens the picker to set one.
	 */
	override fun onClick(v: View?) {
		if (filterDate != null) {
			filterDate = null
			filterData()
		} else {
			showDatePicker()
		}
	}

	/**
	 * A long press always clears the date filter.
	 */
	override fun onLongClick(v: View?): Boolean {
		filterDate = null
		filterData()
		return true
	}

	/**
	 * Lazy, so the drawable is resolved on first use, when filterData first runs. It is tinted
	 * white, and !! throws if the resource is missing.
	 */
	private val fabFilterIcon: Drawable by lazy {
		ContextCompat.getDrawable(this, R.drawable.ic_filter_date_24dp)!!.apply {
			setTint(ContextCompat.getColor(this@DashboardActivity, R.color.md_white_1000))
		}
	}

	private val fabClearIcon: Drawable by lazy {
		ContextCompat.getDrawable(this, R.drawable.abc_ic_clear_material)!!.apply {
			setTint(ContextCompat.getColor(this@DashboardActivity, R.color.md_white_1000))
		}
	}
}
