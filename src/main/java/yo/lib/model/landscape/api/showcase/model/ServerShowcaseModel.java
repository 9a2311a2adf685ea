/*
 * Parses the server's full showcase reply: a version timestamp, a total group count and the list
 * of groups. Companion.fromJson builds it, delegating each group to ServerGroupModel.fromJson.
 * groupMap then gives ShowcaseModel lookup by group id when matching stored group rows.
 */
package yo.lib.model.landscape.api.showcase.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.json.JsonUtil;

public final class ServerShowcaseModel {
    public static final Companion Companion = new Companion();
    @SerializedName("groups")
    public List<ServerGroupModel> groups;
    /**
     * Read into ShowcaseModel.groupCount; it comes from the server field, not from the size of
     * groups.
     */
    private int totalGroupCount;
    /**
     * Raw string; ShowcaseModel turns it into milliseconds with TimeUtil.parseTime.
     */
    private String versionTimestamp;

    public final List<ServerGroupModel> getGroups() {
        List<ServerGroupModel> groups = this.groups;
        if (groups == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groups");
        }
        return groups;
    }

    public final int getTotalGroupCount() {
        return this.totalGroupCount;
    }

    public final String getVersionTimestamp() {
        return this.versionTimestamp;
    }

    /**
     * Builds a fresh HashMap on each call. When ids repeat, the later group wins: ids [5, 7, 5]
     * map 5 to the third group.
     */
    public final Map<Long, ServerGroupModel> groupMap() {
        Map<Long, ServerGroupModel> result = new HashMap<>();
        List<ServerGroupModel> groups = this.groups;
        if (groups == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groups");
        }
        int n = groups.size();
        for (int i = 0; i < n; i++) {
            List<ServerGroupModel> groupList = this.groups;
            if (groupList == null) {
                Intrinsics.throwUninitializedPropertyAccessException("groups");
            }
            ServerGroupModel group = groupList.get(i);
            result.put(group.getId(), group);
        }
        return result;
    }

    public final void setGroups(List<ServerGroupModel> groups) {
        Intrinsics.checkNotNullParameter(groups, "<set-?>");
        this.groups = groups;
    }

    public final void setTotalGroupCount(int totalGroupCount) {
        this.totalGroupCount = totalGroupCount;
    }

    public final void setVersionTimestamp(String versionTimestamp) {
        this.versionTimestamp = versionTimestamp;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Missing "totalGroupCount" becomes 0 and a missing "groups" array becomes an empty list,
         * so groups is always set on the result.
         */
        public final ServerShowcaseModel fromJson(JsonElement json) {
            Intrinsics.checkNotNullParameter(json, "json");
            String versionTimestamp = JsonUtil.getString(json, "versionTimestamp");
            int totalGroupCount = JsonUtil.getInt(json, "totalGroupCount", 0);
            List<ServerGroupModel> groups = new ArrayList<>();
            Iterable<JsonElement> groupListJson = JsonUtil.getArray(json, "groups");
            if (groupListJson != null) {
                for (JsonElement groupJson : groupListJson) {
                    groups.add(ServerGroupModel.Companion.fromJson(groupJson));
                }
            }
            ServerShowcaseModel model = new ServerShowcaseModel();
            model.setVersionTimestamp(versionTimestamp);
            model.setTotalGroupCount(totalGroupCount);
            model.setGroups(groups);
            return model;
        }
    }
}
