/*
 * Robolectric tests that drive DashboardActivity through its views: the circular list, the date
 * filter behind the floating button, the search box, hiding the button on scroll, the log-out
 * dialog and the PDF button. The helpers pickDay and fabIcon set the filter and read its icon.
 * Most tests read adapter.items before any filter and compare later lists against that copy, so
 * the order of steps inside each test matters.
 */
package app.bank.bggb.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.bank.bggb.R
import app.bank.bggb.adapters.DashboardAdapter
import app.bank.bggb.models.Circular
import app.bank.bggb.utils.PrefsUtil
import app.bank.bggb.utils.zeroTime
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets a fresh activity;
     * setup runs create, start and resume so the views and adapter exist.
     */
    private val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    private val recyclerView = activity.findViewById<RecyclerView>(R.id.dashboard_recycler_view)
    private val adapter = recyclerView.adapter as DashboardAdapter
    private val fab = activity.findViewById<FloatingActionButton>(R.id.dashboard_fab)
    /**
     * The first test compares these titles with the listed titles after sorting both, so every
     * resource title must appear exactly as often as it is listed.
     */
    private val titles = activity.resources.getStringArray(R.array.circulars).toList()

    /**
     * Day of month of a circular's date in the default calendar; pickDay uses the same field, so
     * equal values mean the picked day matches.
     */
    private fun day(circular: Circular) = Calendar.getInstance().apply { time = circular.date }[Calendar.DAY_OF_MONTH]

    /**
     * The resource id the button's current drawable was created from, which tells the filter icon
     * apart from the clear icon.
     */
    private fun fabIcon() = shadowOf(fab.drawable).createdFromResId

    /**
     * Taps the button, checks that the picker opens on today, changes only the day and confirms.
     * It then idles the main looper so work queued by the confirm runs before the caller asserts.
     * The day must exist in the current month.
     */
    private fun pickDay(dayOfMonth: Int) {
        fab.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val today = Calendar.getInstance()
        assertEquals(today[Calendar.YEAR], picker.datePicker.year)
        assertEquals(today[Calendar.MONTH], picker.datePicker.month)
        assertEquals(today[Calendar.DAY_OF_MONTH], picker.datePicker.dayOfMonth)
        picker.updateDate(today[Calendar.YEAR], today[Calendar.MONTH], dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listsEveryCircularByDateWithItsIdHighlighted() {
        val items = adapter.items
        assertEquals(titles.sorted(), items.map { it.title }.sorted())
        assertEquals(items.sortedBy { it.date }, items)
        // Midnight of days 1 to 29 of the current month; each date must equal one of these
        // exactly, so it carries no time of day. A lenient Calendar turns day 29 of a common-year
        // February into March 1.
        val days = (1..29).map { Calendar.getInstance().apply { this[Calendar.DAY_OF_MONTH] = it }.time.zeroTime() }
        items.forEach {
            // Six uppercase letters or digits with no repeats: the set of characters must also
            // have size 6.
            assertTrue(it.id.matches(Regex("[A-Z0-9]{6}")) && it.id.toSet().size == 6)
            assertTrue(it.date in days)
        }

        val row = recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(items[0].title, row.findViewById<TextView>(R.id.dashboard_item_title).text.toString())
        val id = row.findViewById<TextView>(R.id.dashboard_item_id).text as Spanned
        assertEquals("# ${items[0].id}", id.toString())
        // Exactly one colour span, starting at index 2 just after "# ", so only the id itself is
        // coloured.
        val span = id.getSpans(0, id.length, ForegroundColorSpan::class.java).single()
        assertEquals(2, id.getSpanStart(span))
        assertEquals(
            SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(items[0].date),
            row.findViewById<TextView>(R.id.dashboard_item_date).text.toString()
        )
        // With items present the list shows, and the empty view is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, recyclerView.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.dashboard_empty_view).visibility)
    }

    @Test
    fun dateFilterKeepsThePickedDayAndClearsOnTapOrLongPress() {
        val all = adapter.items
        // The day of the first circular, so at least one item survives the filter.
        val picked = day(all[0])
        pickDay(picked)
        assertEquals(all.filter { day(it) == picked }, adapter.items)
        // While a filter is active the button shows the clear icon, and the next tap clears the
        // filter instead of opening the picker.
        assertEquals(R.drawable.abc_ic_clear_material, fabIcon())

        fab.performClick()
        assertEquals(all, adapter.items)
        assertEquals(R.drawable.ic_filter_date_24dp, fabIcon())

        // The first day from 1 to 28 that has no circular; stopping at 28 keeps the day valid in
        // every month. first throws if all 28 days are taken.
        val unused = (1..28).first { d -> all.none { day(it) == d } }
        pickDay(unused)
        assertEquals(0, adapter.itemCount)
        // An empty result hides the list and shows the empty view, the reverse of the first test.
        assertEquals(View.INVISIBLE, recyclerView.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dashboard_empty_view).visibility)

        // A long press clears the filter as a tap does, and the list view comes back.
        fab.performLongClick()
        assertEquals(all, adapter.items)
        assertEquals(View.VISIBLE, recyclerView.visibility)
    }

    @Test
    fun searchMatchesIdOrTitleCaseSensitivelyTogetherWithTheDateFilter() {
        val all = adapter.items
        val searchView = activity.findViewById<Toolbar>(R.id.dashboard_toolbar).menu
            .findItem(R.id.search).actionView as SearchView
        // Expands the search view so it accepts a query and shows its close button.
        searchView.isIconified = false

        // Passing false submits nothing; the list still follows the query text as it changes.
        searchView.setQuery("loans", false)
        assertEquals(all.filter { it.title.contains("loans") }, adapter.items)
        assertTrue(adapter.items.isNotEmpty())
        // The same word in upper case matches nothing, so matching is case sensitive.
        searchView.setQuery("LOANS", false)
        assertEquals(0, adapter.itemCount)
        // A query equal to an id keeps that circular, so ids are searched as well as titles.
        searchView.setQuery(all[1].id, false)
        assertEquals(listOf(all[1]), adapter.items)

        pickDay(day(all[0]))
        // The date filter and the query apply together: only items that match both remain.
        assertEquals(all.filter { day(it) == day(all[0]) && it.id == all[1].id }, adapter.items)

        // This tap clears the date filter only; the query is still in place until the close taps
        // below.
        fab.performClick()
        val close = searchView.findViewById<View>(activity.resources.getIdentifier("search_close_btn", "id", "android"))
        // On a platform SearchView the first tap on close empties a non-empty query and the second
        // collapses the view. After both, the full list is back.
        close.performClick()
        close.performClick()
        assertEquals(all, adapter.items)
    }

    @Test
    fun filterButtonHidesOnScrollDownAndShowsOnScrollUp() {
        // Scrolls 200 pixels down, then idles the looper so work posted by the scroll runs before
        // the check.
        recyclerView.scrollBy(0, 200)
        ShadowLooper.idleMainLooper()
        // After scrolling down the button is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, fab.visibility)

        // A smaller scroll back up, 100 pixels, is enough to show the button again.
        recyclerView.scrollBy(0, -100)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, fab.visibility)
    }

    @Test
    fun logOutAsksFirstThenClearsThePreferencesAndOpensTheLogin() {
        // Sets the flag first so the test can see whether logging out clears it.
        PrefsUtil.saveUserLogin(activity)

        shadowOf(activity).clickMenuItem(R.id.menu_dashboard_log_out)
        var dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Confirm Log Out", dialog.view.titleLayout.titleView.text.toString())
        // Cancelling leaves the flag saved and the activity open.
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(PrefsUtil.isUserLoggedIn(activity))
        assertFalse(activity.isFinishing)

        shadowOf(activity).clickMenuItem(R.id.menu_dashboard_log_out)
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Confirming clears the preferences, starts LoginActivity and finishes the dashboard.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertFalse(PrefsUtil.isUserLoggedIn(activity))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfButtonOpensAViewerOrSaysThereIsNone() {
        // The PDF button on the first row, whose circular is items[0].
        val button = recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.dashboard_item_button)

        // With no app registered to view the link, the tap shows an error dialog and starts
        // nothing.
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Pdf cannot be opened", dialog.view.titleLayout.titleView.text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        val link = Uri.parse("http://harmful.cat-v.org/cat-v/unix_prog_design.pdf")
        // Registers a fake viewer for a view intent on this exact URI, so the next tap resolves.
        // The last assertion shows that this URI is the first circular's link.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, link),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }
        )
        button.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.data)
    }
}
