package app.cloud.sync

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/*
 * Date helper functions
 */

object DateUtils {

/**
 * @param old String representation of date (formatted as yyyyMMdd)
 * @param new String representation of date (formatted as yyyyMMdd)
 * @return boolean whether year or month is different
 */
fun isDateChanged(old: String, new: String): Boolean {
    if (old.compareTo(new) == 0) return false

    val oldYear = getYear(old)
    val newYear = getYear(new)
    val diffYear = oldYear.compareTo(newYear)
    return when (diffYear) {
        0 -> {
            val oldMonth = getMonth(old)
            val newMonth = getMonth(new)
            val diffMonth = oldMonth.compareTo(newMonth)
            diffMonth != 0
        }
        else -> true
    }
}

/**
 * @param date String representation of date (formatted as yyyyMMdd)
 * @return string representation of month
 */
fun getMonth(date: String): String {
    return if (date.length != 8) getCurrentDate().subSequence(4, 6).toString()
    else date.subSequence(4, 6).toString()
}

/**
 * @param date String representation of date (formatted as yyyyMMdd)
 * @return string representation of year
 */
fun getYear(date: String): String {
    return if (date.length != 8) getCurrentDate().subSequence(0, 4).toString()
    else date.subSequence(0, 4).toString()
}

/**
 * @return current string representation of date (formatted as yyyyMMdd)
 */
fun getCurrentDate(): String {
    return formatDate("yyyyMMdd")
}

/**
 * @param pattern String representation of date pattern
 * @return current date formatted with the given pattern
 */
fun formatDate(pattern: String): String {
    val date = Date()
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    format.timeZone = TimeZone.getDefault()
    return format.format(date)
}
}
