package app.core.lib.model.landscape;

/**
 * Landscapes that the server knows by a number have the id "landscape:" and that number.
 */
public final class ShortIds {
    private static final String PREFIX = "landscape:";

    private ShortIds() {
    }

    public static String toLandscapeId(String shortId) {
        // "101" gives "landscape:101"; a null id gives "landscape:null".
        return PREFIX + shortId;
    }
}
