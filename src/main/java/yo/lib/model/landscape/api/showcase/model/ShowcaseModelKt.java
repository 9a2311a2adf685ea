package yo.lib.model.landscape.api.showcase.model;

/**
 * Holds the log tag constant only.
 */
public final class ShowcaseModelKt {
    private static final String LOG_TAG = "ShowcaseModel";
}
