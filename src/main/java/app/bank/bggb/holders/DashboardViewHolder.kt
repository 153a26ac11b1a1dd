/*
 * Binds one Circular to a dashboard row: the title text, an id line with part of it coloured and
 * bolded, and a formatted date. The row's button opens a PDF address in another app, or shows a
 * dialog when no app can handle it. The click listener is set once per holder in init. bindHolder
 * runs again each time the RecyclerView reuses the holder for another item.
 */
package app.bank.bggb.holders

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.bank.bggb.R
import app.bank.bggb.models.Circular
import app.bank.bggb.utils.FormatType
import app.bank.bggb.utils.format

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton

class DashboardViewHolder(v: View) : RecyclerView.ViewHolder(v) {


    private var circular: Circular? = null
    /**
     * The views are looked up once, when the holder is built, so repeated binds don't search the
     * layout again.
     */
    private val title = itemView.findViewById<TextView>(R.id.dashboard_item_title)
    private val id = itemView.findViewById<TextView>(R.id.dashboard_item_id)
    private val date = itemView.findViewById<TextView>(R.id.dashboard_item_date)
    private val linkButton = itemView.findViewById<MaterialButton>(R.id.dashboard_item_button)

    init {

        linkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The address is fixed and does not depend on the bound circular.
                val viewIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://harmful.cat-v.org/cat-v/unix_prog_design.pdf"))
                val context = itemView.context
                if (viewIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(viewIntent)
                } else {
                    MaterialDialog(context).show {
                        title(text = "Pdf cannot be opened")
                        message(text = "Please install an app that can open pdf")
                        positiveButton(text = "Ok")
                    }
                }
            }
        })
    }

    fun bindHolder(circular: Circular) {
        this.circular = circular

        title.text = circular.title
        // The item_id string resource is formatted with the circular's id as its argument.
        val itemId = itemView.context.getString(R.string.item_id, circular.id)
        // Highlight the id value, skipping the two leading label characters
        val span = SpannableString(itemId).apply {
            // The span runs from index 2 to the end, so the formatted string needs at least two
            // characters. With an id line of length 6, indices 2 through 5 get the colour and the
            // bold style. SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end would also take
            // the style.
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(itemView.context, R.color.colorAccent)
                ), 2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            setSpan(StyleSpan(Typeface.BOLD), 2, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        id.text = span

        date.text = circular.date.format(FormatType.MONTHDATEYEAR)
    }

}
