/*
 * Holds the one in-memory showcase model and moves it to and from the database.
 * requestLoadShowcaseTask keeps at most one LoadShowcaseTask running at a time; that task fills
 * the model through ReadTask and may download fresh data. writeAsync snapshots the model into a
 * WriteTask, which inserts the showcase and its groups in one transaction. The model is read and
 * changed on the main thread and database work runs in the tasks, except update, which writes a
 * single group and must be called off the main thread.
 */
package yo.lib.model.landscape;

import com.squareup.sqldelight.TransactionWithoutReturn;

import data.core.storage.sql.access.DatabaseAccess;
import data.entity.GroupEntity;
import data.entity.ShowcaseEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Logger;
import rs.lib.mp.MainThread;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.task.ResultTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.DebugCheck;

import yo.lib.model.landscape.api.showcase.model.GroupModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;

public final class LandscapeShowcaseRepository {
    private static final String LOG_TAG = "LandscapeShowcaseRepository";
    /**
     * Holds the running load task, or null; onLoadTaskFinished clears it so that the next request
     * starts a new load.
     */
    private LoadShowcaseTask loadShowcaseTask;
    private final Task.Callback onLoadTaskFinished;
    private ShowcaseModel showcaseModel;

    public LandscapeShowcaseRepository() {
        super();
        this.showcaseModel = new ShowcaseModel();
        // Without this reset, requestLoadShowcaseTask would keep finding a finished task and then
        // throw.
        this.onLoadTaskFinished = new Task.Callback() {
            @Override
            public void onFinish(final TaskEvent event) {
                LandscapeShowcaseRepository.this.loadShowcaseTask = null;
            }
        };
    }

    public final LoadShowcaseTask getLoadShowcaseTask() {
        return this.loadShowcaseTask;
    }

    public final ShowcaseModel getShowcaseModel() {
        return this.showcaseModel;
    }

    public final LoadShowcaseTask requestLoadShowcaseTask() {
        MainThread.get().checkThread();
        Logger.debug(LOG_TAG, "requestShowcaseTask()");
        // A second caller during a load gets the same task instead of starting a parallel load; a
        // stored task that is no longer running breaks the rule that the finish callback clears
        // it.
        final LoadShowcaseTask loadShowcaseTask = this.loadShowcaseTask;
        if (loadShowcaseTask != null) {
            if (!loadShowcaseTask.isRunning()) {
                throw new IllegalStateException("RequestShowcaseTask is not running unexpectedly");
            }
            return loadShowcaseTask;
        }
        final LoadShowcaseTask task = new LoadShowcaseTask(this);
        this.loadShowcaseTask = task;
        // The callback is attached before start, so the field is cleared even if the task finishes
        // at once.
        task.onFinishCallback = this.onLoadTaskFinished;
        task.start();
        return task;
    }

    public final void update(final GroupModel groupModel) {
        // The database write runs synchronously, so the main thread is refused. The group row is
        // keyed by the group id and the current showcase id, and the local model is stored as a
        // JSON string.
        if (MainThread.get().isThread()) throw new IllegalStateException("Worker thread expected");
        final String json = JsonUtil.toJsonString(groupModel.getLocalModel().toJson());
        DatabaseAccess.INSTANCE.getDatabase().getGroupQueries().updateGroup(groupModel.getGroupId(), this.showcaseModel.getId(), "", json);
    }

    public final void writeAsync() {
        MainThread.get().checkThread();
        // An empty group list is reported, but the write still goes ahead.
        DebugCheck.check(this.showcaseModel.getGroups().isEmpty(), "Showcase with NO groups is going to be saved");
        if (this.showcaseModel.getGroups().isEmpty()) {
            ErrorReporter.Companion.report(new IllegalStateException("Showcase with NO groups is going to be saved"));
        }
        // WriteTask's constructor builds the entities here on the main thread, so changes made to
        // the model afterwards do not change what is written.
        new WriteTask().start();
    }

    /**
     * Loads the stored showcase in a read transaction on the worker thread, then applies it on the
     * main thread and sets the model as the result.
     */
    public static final class ReadTask extends ResultTask<ShowcaseModel>
    {
        private final LandscapeShowcaseRepository host;

        public ReadTask(final LandscapeShowcaseRepository host) {
            super();
            this.host = host;
        }

        @Override
        protected void doRun() {
            // The ObjectRef holders let the transaction lambda pass its rows back out; both stay
            // null when no showcase row exists.
            final Ref.ObjectRef<Object> showcaseEntity = new Ref.ObjectRef<Object>();
            showcaseEntity.element = null;
            final Ref.ObjectRef<Object> groupEntities = new Ref.ObjectRef<Object>();
            groupEntities.element = null;
            DatabaseAccess.INSTANCE.getDatabase().transaction(false, new ReadShowcaseEntitiesAction(showcaseEntity, groupEntities));
            // The loaded entities are applied to the model on the main thread
            MainThread.get().post(new ShowcaseReadCallback(showcaseEntity, groupEntities));
        }

        public final LandscapeShowcaseRepository getHost() {
            return this.host;
        }

        /**
         * Runs on the main thread after the transaction has finished.
         */
        final class ShowcaseReadCallback extends Lambda implements Function0
        {
            final Ref.ObjectRef groupEntitiesRef;
            final Ref.ObjectRef showcaseEntityRef;

            ShowcaseReadCallback(final Ref.ObjectRef showcaseEntityRef, final Ref.ObjectRef groupEntitiesRef) {
                super(0);
                this.showcaseEntityRef = showcaseEntityRef;
                this.groupEntitiesRef = groupEntitiesRef;
            }

            @Override
            public Object invoke() {
                this.applyEntities();
                return Unit.INSTANCE;
            }

            public final void applyEntities() {
                // When nothing was stored, the model is left unchanged, but the result is still
                // set, so callers always receive the host's model.
                if (this.showcaseEntityRef.element != null) {
                    final ShowcaseModel showcaseModel = ReadTask.this.getHost().getShowcaseModel();
                    final Object showcaseEntity = this.showcaseEntityRef.element;
                    if (showcaseEntity == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    final Object groupEntities = this.groupEntitiesRef.element;
                    if (groupEntities == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    showcaseModel.read((ShowcaseEntity)showcaseEntity, (List)groupEntities);
                }
                ReadTask.this.setResult(ReadTask.this.getHost().getShowcaseModel());
            }
        }
    }

    /**
     * As an inner class, it reads the enclosing repository's model directly.
     */
    public final class WriteTask extends ResultTask<Object>
    {
        final List<GroupEntity> groupEntities;
        final ShowcaseEntity showcaseEntity;

        public WriteTask() {
            final long id = LandscapeShowcaseRepository.this.getShowcaseModel().getId();
            final String timestamp = TimeUtil.formatGmt(LandscapeShowcaseRepository.this.getShowcaseModel().getTimestamp());
            if (timestamp == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // The timestamp is stored as a formatted GMT string, and the constructor throws if
            // formatting returns null.
            this.showcaseEntity = new ShowcaseEntity(id, timestamp, LandscapeShowcaseRepository.this.getShowcaseModel().getGroupCount(), 0L, LandscapeShowcaseRepository.this.getShowcaseModel().getVersionCheckTimestamp(), LandscapeShowcaseRepository.this.getShowcaseModel().getServerJsonString());
            this.groupEntities = new ArrayList<GroupEntity>();
            for (final GroupModel groupModel : LandscapeShowcaseRepository.this.getShowcaseModel().getGroups()) {
                final String json = JsonUtil.toJsonString(groupModel.getLocalModel().toJson());
                final long groupId = groupModel.getGroupId();
                final long showcaseId = LandscapeShowcaseRepository.this.getShowcaseModel().getId();
                // Every group row carries the current showcase id, and its local model is
                // serialised to JSON here.
                this.groupEntities.add(new GroupEntity(0L, groupId, showcaseId, "", json));
            }
        }

        @Override
        protected void doRun() {
            // Both inserts run in one transaction, so the showcase row and its group rows are
            // written together.
            DatabaseAccess.INSTANCE.getDatabase().transaction(false, new ShowcaseAction());
        }

        final class ShowcaseAction extends Lambda implements Function1
        {
            ShowcaseAction() {
                super(1);
            }

            @Override
            public Object invoke(final Object o) {
                this.invoke((TransactionWithoutReturn)o);
                return Unit.INSTANCE;
            }

            public final void invoke(final TransactionWithoutReturn transaction) {
                DatabaseAccess.INSTANCE.getDatabase().getShowcaseQueries().insertShowcase(showcaseEntity);
                DatabaseAccess.INSTANCE.getDatabase().getGroupQueries().insertGroups(groupEntities);
            }
        }
    }
}
