package app.core.model.data.weather

import yo.lib.model.location.moment.MomentWeather
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object WeatherFormat {
    /**
     * The temperature, signed and in whole degrees, and the sky: "+15°C Partly cloudy".
     */
    fun formatLabel(weather: MomentWeather, isLive: Boolean): String {
        val temperature = weather.temperature
        // NaN shows as "?". Only values above zero get a plus sign: 14.6 gives "+15", and -0.4
        // rounds to "0".
        val degrees = if (temperature.isNaN()) "?" else temperature.roundToInt().let { if (it > 0) "+$it" else "$it" }
        // A null description is dropped, so no trailing space is left.
        return listOfNotNull("$degrees°C", weather.description).joinToString(" ")
    }

    /**
     * Hours and minutes of the device's time zone.
     */
    fun formatTime(time: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(time))
}
