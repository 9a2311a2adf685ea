package yo.lib.model.location.moment

/**
 * What changed in a MomentModel.
 */
class MomentModelDelta(val all: Boolean, val weather: Boolean)
