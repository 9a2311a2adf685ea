/*
 * Joins one showcase group's server data with the local per-user state stored for it in the
 * database. read fills both parts from a GroupEntity on the main thread. Callers can instead set
 * the id, server model and local model one by one, as ShowcaseModel does when merging a server
 * response.
 */
package yo.lib.model.landscape.api.showcase.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import data.entity.GroupEntity;

import rs.lib.mp.MainThread;
import rs.lib.mp.json.JsonUtil;

public final class GroupModel {
    /**
     * Key that matches this group to ServerGroupModel.getId() and to the stored GroupEntity.
     */
    private long groupId;
    /**
     * Starts as a fresh local state: not new, already notified, timestamp 0. It is replaced by
     * read or setLocalModel.
     */
    private LocalGroupModel localModel = new LocalGroupModel();
    public ServerGroupModel serverModel;

    public final long getGroupId() {
        return this.groupId;
    }

    public final LocalGroupModel getLocalModel() {
        return this.localModel;
    }

    /**
     * Throws UninitializedPropertyAccessException until read or setServerModel has run.
     */
    public final ServerGroupModel getServerModel() {
        ServerGroupModel serverGroupModel = this.serverModel;
        if (serverGroupModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverModel");
        }
        return serverGroupModel;
    }

    /**
     * Must run on the main thread. The entity's JSON is parsed into the local state, so absent
     * keys fall back to LocalGroupModel.fromJson defaults.
     */
    public final void read(ServerGroupModel serverModel, GroupEntity entity) {
        Intrinsics.checkNotNullParameter(serverModel, "serverModel");
        Intrinsics.checkNotNullParameter(entity, "entity");
        MainThread.get().checkThread();
        JsonElement json = JsonUtil.parse(entity.getJson());
        this.localModel = LocalGroupModel.Companion.fromJson(json);
        this.groupId = entity.getGroupId();
        this.serverModel = serverModel;
    }

    public final void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public final void setLocalModel(LocalGroupModel localGroupModel) {
        Intrinsics.checkNotNullParameter(localGroupModel, "<set-?>");
        this.localModel = localGroupModel;
    }

    public final void setServerModel(ServerGroupModel serverGroupModel) {
        Intrinsics.checkNotNullParameter(serverGroupModel, "<set-?>");
        this.serverModel = serverGroupModel;
    }
}
