/*
 * Transaction body used by ReadTask: it reads the stored showcase and, only when one exists, the
 * group rows, and writes them into the two ObjectRef holders it was given.
 */
package yo.lib.model.landscape;

import com.squareup.sqldelight.TransactionWithoutReturn;

import data.core.storage.sql.access.DatabaseAccess;
import data.entity.GroupQueries;
import data.entity.ShowcaseEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ReadShowcaseEntitiesAction extends Lambda implements Function1
{
    final Ref.ObjectRef showcaseEntityRef;
    final Ref.ObjectRef groupEntitiesRef;

    ReadShowcaseEntitiesAction(final Ref.ObjectRef showcaseEntityRef, final Ref.ObjectRef groupEntitiesRef) {
        super(1);
        this.showcaseEntityRef = showcaseEntityRef;
        this.groupEntitiesRef = groupEntitiesRef;
    }

    @Override
    public Object invoke(final Object o) {
        this.invoke((TransactionWithoutReturn)o);
        return Unit.INSTANCE;
    }

    public final void invoke(final TransactionWithoutReturn transaction) {
        final DatabaseAccess access = DatabaseAccess.INSTANCE;
        final List<ShowcaseEntity> showcaseEntities = access.getDatabase().getShowcaseQueries().selectShowcases().executeAsList();
        // With no showcase rows, both holders keep their null values, and ReadTask treats that as
        // nothing stored.
        if (!showcaseEntities.isEmpty()) {
            // Only the first showcase row is used, in the order the query returns the rows.
            this.showcaseEntityRef.element = showcaseEntities.get(0);
            final GroupQueries groupQueries = access.getDatabase().getGroupQueries();
            // No showcase id is passed to selectGroups.
            this.groupEntitiesRef.element = groupQueries.selectGroups().executeAsList();
        }
    }
}
