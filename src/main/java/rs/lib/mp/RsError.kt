package rs.lib.mp

/**
 * An error to show: its id, the text for the user and details for a report.
 */
class RsError @JvmOverloads constructor(
    private val id: String,
    private val description: String?,
    private var details: String? = null
) {
    fun getId(): String = id

    fun getDescription(): String? = description

    fun getDetails(): String? = details

    /**
     * Only details can change, so a report can add them after creation.
     */
    fun setDetails(details: String?) {
        this.details = details
    }

    override fun toString(): String = "RsError(id=$id, description=$description, details=$details)"
}
