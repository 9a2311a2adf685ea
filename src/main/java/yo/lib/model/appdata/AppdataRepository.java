/*
 * Records, for a file path, the GMT time after which the file counts as expired, and writes the
 * row to the database on a worker thread. markFileUsage turns an age into an absolute time and
 * passes it to setFileExpirationGmt, which formats it and starts an InsertTask; callers get no
 * completion signal.
 */
package yo.lib.model.appdata;

import data.core.storage.sql.access.DatabaseAccess;

import rs.lib.mp.Logger;
import rs.lib.mp.task.ThreadTask;
import rs.lib.mp.time.TimeUtil;

public final class AppdataRepository {
    /**
     * Default ages that callers pass to markFileUsage; 604800000 ms is seven days.
     */
    public static long LANDSCAPE_EXPIRATION_AGE_MS;
    public static long TEXTURE_EXPIRATION_AGE_MS;

    static {
        AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS = 604800000L;
        AppdataRepository.TEXTURE_EXPIRATION_AGE_MS = 604800000L;
    }

    public AppdataRepository() {
        super();
    }

    public final void markFileUsage(final String filePath, final long ageMs) {
        // Example: at current GMT time T with LANDSCAPE_EXPIRATION_AGE_MS, the stored expiry is T
        // + 604800000.
        this.setFileExpirationGmt(filePath, TimeUtil.getCurrentGmtTime() + ageMs);
    }

    public final void setFileExpirationGmt(final String filePath, final long gmt) {
        Logger.log("AppdataRepository.setFileExpirationGmt(), filePath=" + filePath + ", gmt=" + TimeUtil.formatGmt(gmt));
        final String gmtString = TimeUtil.formatGmt(gmt);
        if (gmtString != null) {
            new InsertTask(filePath, gmtString).start();
            return;
        }
        throw new IllegalStateException("gmtString is null");
    }

    private static final class InsertTask extends ThreadTask
    {
        private final String expirationGmt;
        private final String filePath;

        public InsertTask(final String filePath, final String expirationGmt) {
            super();
            this.filePath = filePath;
            this.expirationGmt = expirationGmt;
        }

        @Override
        public void doRun() {
            DatabaseAccess.INSTANCE.getDatabase().getAppdataFileQueries().insertFile(this.filePath, this.expirationGmt);
        }
    }
}
