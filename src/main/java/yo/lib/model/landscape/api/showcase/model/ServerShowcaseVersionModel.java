/*
 * Holds only the showcase version timestamp from a lighter server reply. Comparing it with the
 * stored showcase's timestamp can show whether a full reload is needed.
 */
package yo.lib.model.landscape.api.showcase.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.json.JsonUtil;

public final class ServerShowcaseVersionModel {
    public static final Companion Companion = new Companion();
    private String versionTimestamp;

    public final String getVersionTimestamp() {
        return this.versionTimestamp;
    }

    public final void setVersionTimestamp(String versionTimestamp) {
        this.versionTimestamp = versionTimestamp;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads only "versionTimestamp"; all other keys are ignored.
         */
        public final ServerShowcaseVersionModel fromJson(JsonElement json) {
            Intrinsics.checkNotNullParameter(json, "json");
            String versionTimestamp = JsonUtil.getString(json, "versionTimestamp");
            ServerShowcaseVersionModel model = new ServerShowcaseVersionModel();
            model.setVersionTimestamp(versionTimestamp);
            return model;
        }
    }
}
