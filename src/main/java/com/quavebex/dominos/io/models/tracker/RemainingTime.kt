package com.quavebex.dominos.io.models.tracker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import utils.ConnectivityChecker

/**
 * The minutes left until deliveryTime ("HH:mm", today), e.g. "25'"; "0'" once it has passed.
 * Throws ParseException when deliveryTime is not a time.
 */
fun ConnectivityChecker.formatRemainingTime(deliveryTime: String?): String {
    val time = SimpleDateFormat("HH:mm", Locale.US).parse(deliveryTime ?: throw ParseException("no time", 0))
        ?: throw ParseException(deliveryTime, 0)
    val now = Calendar.getInstance()
    val target = (now.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, Calendar.getInstance().apply { this.time = time }.get(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, Calendar.getInstance().apply { this.time = time }.get(Calendar.MINUTE))
        set(Calendar.SECOND, 0)
    }
    val minutes = ((target.timeInMillis - now.timeInMillis) / 60_000).coerceAtLeast(0)
    return "$minutes'"
}
