package yo.lib.gl.stage.landscape;

/**
 * What the app knows of a landscape for its user: whether it is new and the user was told of it.
 */
public final class LandscapeInfo {
    private final String id;
    private boolean isNew;
    private boolean notified;
    private long timestamp;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
