package yo.lib.gl.town.man

import yo.lib.model.location.moment.MomentWeather

/**
 * A person of the town: age in years, and the weather they are dressed for.
 */
open class Man(var age: Float, val weather: MomentWeather)

/**
 * Only a distinct type; it adds nothing to Man.
 */
class Girl(age: Float, weather: MomentWeather) : Man(age, weather)
