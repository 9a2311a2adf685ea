package yo.lib.gl.stage.landscape;

/**
 * What the app knows of a landscape for its user: whether it is new and the user was told of it.
 */
public final class LandscapeInfo {
    private final String id;
    private boolean isNew;
    private boolean notified;
    /**
     * Zero until setTimestamp is called.
     */
    private long timestamp;

    /**
     * A new info is neither new nor notified until the setters say so.
     */
    public LandscapeInfo(final String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(final boolean isNew) {
        this.isNew = isNew;
    }

    public void setNotified(final boolean notified) {
        this.notified = notified;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}
