/*
 * Parses one showcase group from server JSON: id, premium flag, name and its list of landscapes.
 * Companion.fromJson is the only builder shown. Each landscape entry is decoded by
 * ShowcaseLandscapeModel.fromJson, in the order it appears in the array.
 */
package yo.lib.model.landscape.api.showcase.model;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.json.JsonUtil;

public final class ServerGroupModel {
    public static final Companion Companion = new Companion();
    private long id;
    private boolean isPremium;
    /**
     * Empty by default; fromJson replaces it with a new mutable list.
     */
    public List<ShowcaseLandscapeModel> landscapes = CollectionsKt.emptyList();
    public String name = "";

    public final long getId() {
        return this.id;
    }

    public final boolean isPremium() {
        return this.isPremium;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ServerGroupModel fromJson(JsonElement json) {
            Intrinsics.checkNotNullParameter(json, "json");
            // A missing id becomes -1. Several groups without ids would then share the key -1 in
            // ServerShowcaseModel.groupMap.
            long id = JsonUtil.getLong(json, "id", -1L);
            boolean isPremium = JsonUtil.getBoolean(json, "isPremium", false);
            String name = JsonUtil.getStringOrDefault(json, "name", "");
            // Extra guard so name is never null, even if the JSON value is null.
            if (name == null) {
                name = "";
            }
            Iterable<JsonElement> landscapeListJson = JsonUtil.getArray(json, "landscapes");
            List<ShowcaseLandscapeModel> landscapes = new ArrayList<>();
            // An absent "landscapes" array yields an empty list rather than null.
            if (landscapeListJson != null) {
                for (JsonElement landscapeJson : landscapeListJson) {
                    landscapes.add(ShowcaseLandscapeModel.Companion.fromJson(landscapeJson));
                }
            }
            ServerGroupModel model = new ServerGroupModel();
            model.setId(id);
            model.setPremium(isPremium);
            model.name = name;
            model.landscapes = landscapes;
            return model;
        }
    }
}
