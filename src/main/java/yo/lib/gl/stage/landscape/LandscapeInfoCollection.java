/*
 * A single static map from landscape id to LandscapeInfo, shared across the whole process.
 */
package yo.lib.gl.stage.landscape;

import java.util.HashMap;
import java.util.Map;

/**
 * The LandscapeInfo of each landscape, by id.
 */
public final class LandscapeInfoCollection {
    private static final Map<String, LandscapeInfo> infos = new HashMap<>();

    private LandscapeInfoCollection() {
    }

    /**
     * Null for an id that was never put.
     */
    public static LandscapeInfo get(String id) {
        return infos.get(id);
    }

    /**
     * A second info with the same id replaces the first.
     */
    public static void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
    }
}
