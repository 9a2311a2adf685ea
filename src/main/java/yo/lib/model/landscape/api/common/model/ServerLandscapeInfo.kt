package yo.lib.model.landscape.api.common.model

import kotlinx.serialization.Serializable

/**
 * A landscape's counts as the server tells them.
 */
@Serializable
data class ServerLandscapeInfo(val shortId: String, val likes: Int = 0, val dislikes: Int = 0)
