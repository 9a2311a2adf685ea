/*
 * Keeps the app's current showcase: the server's showcase JSON, its groups merged with local
 * per-group state, and an index from landscape short id to landscape model. read restores it from
 * database entities, and updateWithServerJson replaces it with a new server reply. Both run only
 * on the main thread, enforced by MainThread.checkThread, and both rebuild the index at the end.
 * When a reply brings groups or landscapes not seen before, the update marks them new, in the
 * group's local state or in LandscapeInfoCollection, so the UI can flag them.
 */
package yo.lib.model.landscape.api.showcase.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rs.lib.mp.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.json.JsonElement;

import app.core.lib.model.landscape.ShortIds;
import data.entity.GroupEntity;
import data.entity.ShowcaseEntity;

import rs.lib.mp.LibConfig;
import rs.lib.mp.MainThread;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.time.TimeUtil;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.repository.YoRepository;

public final class ShowcaseModel {
    private static final String LOG_TAG = "ShowcaseModel";
    /**
     * Total count reported by the server, which can differ from groups.size().
     */
    private long groupCount;
    private List<GroupModel> groups = new ArrayList();
    private long id;
    public String serverJsonString;
    public ServerShowcaseModel serverModel;
    /**
     * Derived from groups by updateLandscapeMap. Between updates it reflects the previous
     * showcase, which is what collectNewLandscapeIds compares against.
     */
    private final Map<Integer, ShowcaseLandscapeModel> shortIdToLandscapeModel = new HashMap();
    private long timestamp;
    /**
     * Time of the last server version check, in milliseconds, restored from the entity and
     * compared in isVersionCheckTimedOut.
     */
    private long versionCheckTimestamp;

    /**
     * Returns the short ids in the group that are absent from the current index. Run before
     * updateLandscapeMap, this gives the landscapes added since the previous showcase.
     */
    private final List<Integer> collectNewLandscapeIds(ServerGroupModel serverGroup) {
        List<Integer> newLandscapeIds = new ArrayList();
        int n = serverGroup.landscapes.size();
        for (int i = 0; i < n; i++) {
            int shortId = serverGroup.landscapes.get(i).id;
            ShowcaseLandscapeModel existingLandscape = this.shortIdToLandscapeModel.get(shortId);
            if (existingLandscape == null) {
                newLandscapeIds.add(shortId);
            }
        }
        return newLandscapeIds;
    }

    /**
     * Every landscape gets the same timestamp. A LandscapeInfo is created and registered when none
     * exists, so the new flag is recorded even for landscapes never loaded before.
     */
    private final void markNewLandscapes(List<Integer> newLandscapeIds) {
        long timestamp = System.currentTimeMillis();
        for (Integer num : newLandscapeIds) {
            String landscapeId = ShortIds.toLandscapeId(String.valueOf(num.intValue()));
            LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
            if (info == null) {
                info = new LandscapeInfo(landscapeId);
                LandscapeInfoCollection.put(info);
            }
            info.setNew(true);
            info.setNotified(false);
            info.setTimestamp(timestamp);
        }
    }

    /**
     * Rebuilt from scratch. A short id present in several groups keeps the model from the last
     * group iterated. Each group must already have a server model or getServerModel throws.
     */
    private final void updateLandscapeMap() {
        this.shortIdToLandscapeModel.clear();
        Iterator<GroupModel> iterator = this.groups.iterator();
        while (iterator.hasNext()) {
            ServerGroupModel group = iterator.next().getServerModel();
            int n = group.landscapes.size();
            for (int i = 0; i < n; i++) {
                ShowcaseLandscapeModel landscapeModel = group.landscapes.get(i);
                this.shortIdToLandscapeModel.put(landscapeModel.id, landscapeModel);
            }
        }
    }

    public final long getGroupCount() {
        return this.groupCount;
    }

    public final List<GroupModel> getGroups() {
        return this.groups;
    }

    public final long getId() {
        return this.id;
    }

    public final String getServerJsonString() {
        String str = this.serverJsonString;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverJsonString");
        }
        return str;
    }

    public final ServerShowcaseModel getServerModel() {
        ServerShowcaseModel serverShowcaseModel = this.serverModel;
        if (serverShowcaseModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverModel");
        }
        return serverShowcaseModel;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final long getVersionCheckTimestamp() {
        return this.versionCheckTimestamp;
    }

    /**
     * Loaded means a server model exists; read with no stored server JSON leaves it false.
     */
    public final boolean isLoaded() {
        MainThread.get().checkThread();
        return this.serverModel != null;
    }

    /**
     * Uses the repository's showcase model, not necessarily this instance. The interval is 60
     * minutes in debug builds and 1 day otherwise. Example: a check 25 hours ago gives 90,000,000
     * ms > 86,400,000 ms, so true.
     */
    public final boolean isVersionCheckTimedOut() {
        MainThread.get().checkThread();
        long interval = LibConfig.isDebug ? TimeUnit.MINUTES.toMillis(60L) : TimeUnit.DAYS.toMillis(1L);
        ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        return System.currentTimeMillis() - showcaseModel.versionCheckTimestamp > interval;
    }

    /**
     * Restores state from the database. Scalar fields are always copied. The server JSON, groups
     * and index are set only when stored JSON exists.
     */
    public final void read(ShowcaseEntity entity, List<GroupEntity> groupEntities) {
        Intrinsics.checkNotNullParameter(entity, "entity");
        Intrinsics.checkNotNullParameter(groupEntities, "groupEntities");
        MainThread.get().checkThread();
        this.id = entity.getId();
        this.timestamp = TimeUtil.parseTime(entity.getTimestamp());
        this.groupCount = entity.getGroupCount();
        this.versionCheckTimestamp = entity.getVersionCheckTimestamp();
        String jsonString = entity.getServerJson();
        if (jsonString == null) {
            // Returning here keeps the previous groups and index, and leaves serverModel as it
            // was.
            return;
        }
        this.serverJsonString = jsonString;
        JsonElement json = JsonUtil.parse(jsonString);
        this.serverModel = ServerShowcaseModel.Companion.fromJson(json);
        List groups = this.groups = new ArrayList();
        Iterator<GroupEntity> iterator = groupEntities.iterator();
        while (iterator.hasNext()) {
            GroupEntity groupEntity = iterator.next();
            GroupModel group = new GroupModel();
            ServerShowcaseModel serverShowcaseModel = this.serverModel;
            if (serverShowcaseModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverModel");
            }
            // Group rows whose id is not in the stored server JSON are skipped, so groups holds
            // only groups the server reply still lists.
            ServerGroupModel serverGroupModel = serverShowcaseModel.groupMap().get(groupEntity.getGroupId());
            if (serverGroupModel != null) {
                group.read(serverGroupModel, groupEntity);
                groups.add(group);
            }
        }
        // Must follow the group loop because the index is built from groups.
        updateLandscapeMap();
    }

    public final void setGroupCount(long groupCount) {
        this.groupCount = groupCount;
    }

    public final void setGroups(List<GroupModel> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.groups = list;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setServerJsonString(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.serverJsonString = str;
    }

    public final void setServerModel(ServerShowcaseModel serverShowcaseModel) {
        Intrinsics.checkNotNullParameter(serverShowcaseModel, "<set-?>");
        this.serverModel = serverShowcaseModel;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setVersionCheckTimestamp(long versionCheckTimestamp) {
        this.versionCheckTimestamp = versionCheckTimestamp;
    }

    /**
     * Replaces the showcase with a new server reply. Groups are rebuilt in server order and reuse
     * the local state of an old group with the same id. Landscapes or groups that did not exist
     * before are marked new.
     */
    public final void updateWithServerJson(final String serverJsonString, final ServerShowcaseModel serverModel) {
        Intrinsics.checkNotNullParameter(serverJsonString, "serverJsonString");
        Intrinsics.checkNotNullParameter(serverModel, "serverModel");
        MainThread.get().checkThread();
        this.serverJsonString = serverJsonString;
        this.serverModel = serverModel;
        // The showcase timestamp comes from the server's version string, not from the local clock.
        this.timestamp = TimeUtil.parseTime(serverModel.getVersionTimestamp());
        this.groupCount = serverModel.getTotalGroupCount();
        long timestamp = System.currentTimeMillis();
        List<Integer> newLandscapeIds = new ArrayList();
        // The previous group list is kept to carry local state across and to tell new groups from
        // known ones.
        List oldGroups = this.groups;
        this.groups = new ArrayList();
        Iterator<ServerGroupModel> iterator = serverModel.getGroups().iterator();
        while (iterator.hasNext()) {
            ServerGroupModel serverGroupModel = iterator.next();
            GroupModel groupModel = new GroupModel();
            groupModel.setGroupId(serverGroupModel.getId());
            groupModel.setServerModel(serverGroupModel);
            // Find the previously known group with the same id
            Iterator<GroupModel> oldGroupIterator = oldGroups.iterator();
            // Linear search; only the first old group with a matching id is used.
            GroupModel oldGroup = null;
            while (oldGroupIterator.hasNext()) {
                GroupModel candidate = oldGroupIterator.next();
                if (candidate.getGroupId() == serverGroupModel.getId()) {
                    oldGroup = candidate;
                    break;
                }
            }
            // Known group: its local state is kept, and only the landscapes it gained are
            // collected for marking.
            if (oldGroup != null) {
                groupModel.setLocalModel(oldGroup.getLocalModel());
                newLandscapeIds.addAll(collectNewLandscapeIds(serverGroupModel));
            } else if (!oldGroups.isEmpty()) {
                // A group absent from a non-empty old list is marked new and not yet notified. On
                // the first load, when the old list is empty, nothing is marked, so the whole
                // showcase is not flagged new. Example: old ids {1, 2}, server ids {1, 3}: group 1
                // keeps its state and is checked for new landscapes, group 3 is marked new, group
                // 2 is dropped. Landscapes inside group 3 are not collected.
                groupModel.getLocalModel().setTimestamp(timestamp);
                groupModel.getLocalModel().isNew = true;
                groupModel.getLocalModel().isNotified = false;
            }
            this.groups.add(groupModel);
        }
        // Runs after all collectNewLandscapeIds calls, which rely on the old index.
        updateLandscapeMap();
        if (!newLandscapeIds.isEmpty()) {
            // Marking is posted to run later on the main thread instead of inside this update; the
            // list it uses is fully built by this point.
            MainThread.get().post(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    logAndMark();
                    return Unit.INSTANCE;
                }

                private final void logAndMark() {
                    Logger.log(LOG_TAG, "updateWithServerJson: new landscapes " + newLandscapeIds.size());
                    ShowcaseModel.this.markNewLandscapes(newLandscapeIds);
                }
            });
        }
    }
}
