/*
 * Loads every appdata file row from the database into a list when the task runs, and callers read
 * that list through getEntities once the run is done.
 */
package yo.lib.model.appdata;

import rs.lib.mp.task.ResultTask;

import data.core.storage.sql.access.DatabaseAccess;
import data.entity.AppdataFileEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoadAppdataFileEntities extends ResultTask<Object>
{
    private final List<AppdataFileEntity> entities;

    public LoadAppdataFileEntities() {
        // The list stays empty until doRun completes, and each run appends to it, so a second run
        // would hold every row twice.
        this.entities = new ArrayList<AppdataFileEntity>();
    }

    @Override
    protected void doRun() {
        final List<AppdataFileEntity> fileEntities = DatabaseAccess.INSTANCE.getDatabase().getAppdataFileQueries().selectFiles().executeAsList();
        final Iterator<AppdataFileEntity> iterator = fileEntities.iterator();
        while (iterator.hasNext()) {
            this.entities.add(iterator.next());
        }
    }

    public final List<AppdataFileEntity> getEntities() {
        return this.entities;
    }
}
