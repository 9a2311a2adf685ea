/*
 * Brings the shared showcase model up to date as a composite task that adds child tasks step by
 * step on the main thread. doInit reads the stored data; afterRead then either downloads the whole
 * showcase when nothing is loaded, or first fetches only the server's version timestamp when the
 * last check has timed out or a check is forced. A differing version leads to a full download.
 * Each step that changes the model sets isSaveRequired, and doFinish then asks the repository to
 * write the model. A static flag makes doInit throw if another instance is already running.
 */
package yo.lib.model.landscape;

import com.google.android.gms.common.util.IOUtils;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import kotlinx.serialization.json.JsonElement;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.LibConfig;
import rs.lib.mp.Logger;
import rs.lib.mp.MainThread;
import rs.lib.mp.RsError;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.network.ServerSettings;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseModel;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseVersionModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;
import yo.lib.model.repository.YoRepository;

public final class LoadShowcaseTask extends CompositeTask
{
    public static final Companion Companion;
    public static final String LOG_TAG = "CheckShowcaseVersionTask";
    public static final String ERROR_SHOWCASE_DOWNLOAD = "showcaseDownloadError";
    public static final String ERROR_VERSION_UPDATE = "versionUpdateError";
    /**
     * Shared by all instances; doInit sets it and doFinish clears it.
     */
    private static boolean ourAssertIsRunning;
    public static int ourInstallVersionCode;
    public static int ourShowcaseIntroductionVersionCode;
    private boolean forceVersionCheck;
    /**
     * Set after a download or a version check that updates the model; read in doFinish.
     */
    private boolean isSaveRequired;
    private boolean isUsingMockShowcase;
    private final LandscapeShowcaseRepository repository;

    static {
        Companion = new Companion();
    }

    public LoadShowcaseTask(final LandscapeShowcaseRepository repository) {
        super();
        this.repository = repository;
    }

    private final void afterDownload(final ShowcaseResponseWrapper showcaseResponseWrapper) {
        MainThread.get().checkThread();
        // The model is reached through YoRepository's showcase repository, while the save in
        // doFinish goes through the repository passed to the constructor.
        final ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        showcaseModel.updateWithServerJson(showcaseResponseWrapper.getJson(), showcaseResponseWrapper.getServerShowcase());
        // Recording the check time here means a full download also counts as a version check.
        showcaseModel.setVersionCheckTimestamp(System.currentTimeMillis());
        this.isSaveRequired = true;
    }

    private final void afterRead() {
        MainThread.get().checkThread();
        final ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        // Only one branch runs; if the model is loaded and no check is due, no child is added and
        // nothing is marked for saving.
        if (!showcaseModel.isLoaded()) {
            this.download();
        }
        else if (showcaseModel.isVersionCheckTimedOut() || this.forceVersionCheck) {
            this.downloadVersion();
        }
    }

    private final void afterVersionDownload(final String versionTimestamp) {
        MainThread.get().checkThread();
        final ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
        final StringBuilder sb = new StringBuilder();
        sb.append("afterVersionDownload: server=");
        sb.append(versionTimestamp);
        sb.append(", local=");
        sb.append(showcaseModel.getServerModel().getVersionTimestamp());
        Logger.debug(LOG_TAG, sb.toString());
        // The timestamps are compared as strings, and any difference, including a null local
        // timestamp, leads to a full download.
        if (!Intrinsics.areEqual(versionTimestamp, showcaseModel.getServerModel().getVersionTimestamp())) {
            this.downloadNewVersion();
            return;
        }
        // When the version is the same, only the check time moves forward, and that change still
        // has to be saved.
        showcaseModel.setVersionCheckTimestamp(System.currentTimeMillis());
        this.isSaveRequired = true;
    }

    private final ShowcaseResponseWrapper buildMockShowcase() {
        try {
            // Reads the bundled asset as UTF-8 and parses it with the same model parser used for a
            // server response; any exception returns null.
            final InputStream stream = ContextProvider.getContext().getAssets().open("showcase/showcase.json");
            final String json = new String(IOUtils.toByteArray(stream), Charsets.UTF_8);
            final ServerShowcaseModel fromJson = ServerShowcaseModel.Companion.fromJson(JsonUtil.parse(json));
            return new ShowcaseResponseWrapper(json, fromJson);
        }
        catch (Exception ex) {
            return null;
        }
    }

    private final Task createShowcaseDownloadTask() {
        final JsonDownloadTask task = new JsonDownloadTask(Companion.buildShowcaseUrl(), true);
        task.onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(final TaskEvent event) {
                // A cancelled download leaves the model untouched and raises no error.
                if (task.isCancelled()) {
                    return;
                }
                // In debug builds the bundled showcase replaces the server response
                if (LoadShowcaseTask.this.isUsingMockShowcase && LibConfig.isDebug) {
                    final ShowcaseResponseWrapper wrapper = LoadShowcaseTask.this.buildMockShowcase();
                    if (wrapper != null) {
                        LoadShowcaseTask.this.afterDownload(wrapper);
                    }
                    return;
                }
                final JsonElement json = task.getJson();
                // A missing JSON body counts as a failure even when there is no error, and it ends
                // the whole composite with ERROR_SHOWCASE_DOWNLOAD.
                final boolean failed = task.getError() != null || json == null;
                Logger.debug(LOG_TAG, "showcaseDownload: success=" + !failed);
                if (failed) {
                    LoadShowcaseTask.this.errorFinish(new RsError(ERROR_SHOWCASE_DOWNLOAD, Translator.translate("Error")));
                    return;
                }
                if (json == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                final ServerShowcaseModel model = ServerShowcaseModel.Companion.fromJson(json);
                // Both the raw text and the parsed model are passed on, because
                // updateWithServerJson takes the two together.
                final String jsonText = task.getResultText();
                if (jsonText == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                LoadShowcaseTask.this.afterDownload(new ShowcaseResponseWrapper(jsonText, model));
            }
        };
        return task;
    }

    private final void download() {
        MainThread.get().checkThread();
        this.add(this.createShowcaseDownloadTask());
    }

    private final void downloadNewVersion() {
        MainThread.get().checkThread();
        this.add(this.createShowcaseDownloadTask(), false);
    }

    private final void downloadVersion() {
        Logger.debug(LOG_TAG, "downloadVersion");
        MainThread.get().checkThread();
        final String url = Companion.buildCheckVersionUrl();
        final JsonDownloadTask task = new JsonDownloadTask(url);
        task.onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(final TaskEvent event) {
                if (task.isCancelled()) {
                    return;
                }
                final JsonElement json = task.getJson();
                final boolean failed = task.getError() != null || json == null;
                Logger.debug(LOG_TAG, "downloadVersion: success=" + !failed);
                if (failed) {
                    LoadShowcaseTask.this.errorFinish(new RsError(ERROR_VERSION_UPDATE, Translator.translate("Error")));
                    return;
                }
                if (json == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // Only the timestamp of the version response is used; a null timestamp throws
                // instead of finishing with an error.
                final String versionTimestamp = ServerShowcaseVersionModel.Companion.fromJson(json).getVersionTimestamp();
                if (versionTimestamp == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                LoadShowcaseTask.this.afterVersionDownload(versionTimestamp);
            }
        };
        this.add(task, true);
    }

    private final void read() {
        // The outcome is handled in afterRead, whatever the read returns.
        final Task readTask = new LandscapeShowcaseRepository.ReadTask(YoRepository.INSTANCE.getShowcaseRepository());
        readTask.onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(final TaskEvent event) {
                LoadShowcaseTask.this.afterRead();
            }
        };
        this.add(readTask);
    }

    @Override
    protected void doFinish(final TaskEvent event) {
        // Cleared here so that a later instance can pass the check in doInit.
        LoadShowcaseTask.ourAssertIsRunning = false;
        if (this.isSaveRequired) {
            // writeAsync snapshots the model at this point, before the base finish runs.
            this.repository.writeAsync();
        }
        super.doFinish(event);
    }

    @Override
    protected void doInit() {
        MainThread.get().checkThread();
        Logger.debugFormat(LOG_TAG, "RequestShowcaseTask.doInit(): forced=%b", this.forceVersionCheck);
        // A second instance running at the same time is refused, even though the repository
        // already hands the running task to repeat callers.
        if (LoadShowcaseTask.ourAssertIsRunning) {
            throw new IllegalStateException("Already running");
        }
        LoadShowcaseTask.ourAssertIsRunning = true;
        this.read();
    }

    public final boolean getForceVersionCheck() {
        return this.forceVersionCheck;
    }

    /**
     * afterRead reads this after the stored data is loaded, to force a version check on a model
     * that is already loaded.
     */
    public final void setForceVersionCheck(final boolean forceVersionCheck) {
        this.forceVersionCheck = forceVersionCheck;
    }

    public static final class Companion
    {
        private Companion() {
        }

        /**
         * Uses the same endpoint as buildShowcaseUrl, with a query that asks for the version only;
         * both URLs go through ServerSettings.resolve before use.
         */
        public final String buildCheckVersionUrl() {
            final StringBuilder sb = new StringBuilder();
            sb.append("https://landscape.app.example");
            sb.append("/api/showcase");
            sb.append("?version_only=true");
            return ServerSettings.resolve(sb.toString());
        }

        public final String buildShowcaseUrl() {
            final StringBuilder sb = new StringBuilder();
            sb.append("https://landscape.app.example");
            sb.append("/api/showcase");
            return ServerSettings.resolve(sb.toString());
        }
    }
}
