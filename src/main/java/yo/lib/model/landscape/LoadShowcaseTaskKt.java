package yo.lib.model.landscape;

public final class LoadShowcaseTaskKt
{
    /**
     * Error ids passed to RsError when the download or version check fails.
     */
    public static final String ERROR_SHOWCASE_DOWNLOAD = "showcaseDownloadError";
    public static final String ERROR_VERSION_UPDATE = "versionUpdateError";
}
