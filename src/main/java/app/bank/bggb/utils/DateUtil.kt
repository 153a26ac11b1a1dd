package app.bank.bggb.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

enum class DatePart(val field: Int) {
    YEAR(Calendar.YEAR),
    /** 0-based, as DatePickerDialog takes it. */
    MONTH(Calendar.MONTH),
    DAY(Calendar.DAY_OF_MONTH)
}

enum class FormatType(val pattern: String) {
    MONTHDATEYEAR("MMM dd, yyyy")
}

private fun Date.calendar(): Calendar = Calendar.getInstance().apply { time = this@calendar }

fun Date.part(part: DatePart): Int = calendar()[part.field]

/**
 * Sets the year, the 0-based month and the day of month, as a DatePickerDialog reports them,
 * keeping the time of day.
 */
fun Date.withDate(year: Int, month: Int, dayOfMonth: Int): Date =
    calendar().apply { set(year, month, dayOfMonth) }.time

/**
 * The same day at 00:00:00.000.
 */
fun Date.zeroTime(): Date = calendar().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

/**
 * Equal for two dates exactly when they fall on the same day.
 */
fun Date.comparable(): Long = zeroTime().time

fun Date.format(type: FormatType): String =
    SimpleDateFormat(type.pattern, Locale.getDefault()).format(this)
