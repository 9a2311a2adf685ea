/*
 * Builds one showcase landscape from JSON through the companion's fromJson, which fills the public
 * id of a new model.
 */
package yo.lib.model.landscape.api.showcase.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.json.JsonUtil;

/**
 * A landscape of a showcase group, by its short id.
 */
public final class ShowcaseLandscapeModel {
    public static final Companion Companion = new Companion();
    public int id;

    public static final class Companion {
        private Companion() {
        }

        public final ShowcaseLandscapeModel fromJson(final JsonElement json) {
            // A null json throws at once, even when the caller is Java code.
            Intrinsics.checkNotNullParameter(json, "json");
            ShowcaseLandscapeModel model = new ShowcaseLandscapeModel();
            // The -1 passed here is the fallback JsonUtil.getInt is given when id is missing.
            model.id = JsonUtil.getInt(json, "id", -1);
            return model;
        }
    }
}
