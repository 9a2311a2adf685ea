/*
 * Holds the local, per-device state of a showcase group: whether it is new, whether the user was
 * notified and when it appeared. toJson writes the three fields to a JSON object and
 * Companion.fromJson reads them back. Both use the same defaults, so a round trip keeps the
 * values.
 */
package yo.lib.model.landscape.api.showcase.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.json.JsonUtil;

public final class LocalGroupModel {
    public static final Companion Companion = new Companion();
    public boolean isNew;
    /**
     * Defaults to true, so a group created without marking counts as already notified.
     */
    public boolean isNotified = true;
    /**
     * Milliseconds from System.currentTimeMillis when set by ShowcaseModel; 0 means never set.
     */
    private long timestamp;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Key order is fixed by the LinkedHashMap: isNew, isNotified, timestamp.
     */
    public final JsonElement toJson() {
        Map linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("isNew", JsonElementKt.JsonPrimitive(this.isNew));
        linkedHashMap.put("isNotified", JsonElementKt.JsonPrimitive(this.isNotified));
        linkedHashMap.put("timestamp", JsonElementKt.JsonPrimitive(this.timestamp));
        return new JsonObject(linkedHashMap);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Missing keys fall back to the field defaults. For example, {} gives isNew=false,
         * isNotified=true, timestamp=0.
         */
        public final LocalGroupModel fromJson(JsonElement json) {
            Intrinsics.checkNotNullParameter(json, "json");
            boolean isNew = JsonUtil.getBoolean(json, "isNew", false);
            boolean isNotified = JsonUtil.getBoolean(json, "isNotified", true);
            long timestamp = JsonUtil.getLong(json, "timestamp", 0L);
            LocalGroupModel model = new LocalGroupModel();
            model.isNew = isNew;
            model.isNotified = isNotified;
            model.setTimestamp(timestamp);
            return model;
        }
    }
}
