/*
 * Only rejects a null MaintenanceDao; the constructor stores nothing from it.
 */
package app.ui.repository;

import app.data.dao.MaintenanceDao;

import kotlin.jvm.internal.Intrinsics;

public final class VersionRepository {
    public VersionRepository(MaintenanceDao maintenanceDao) {
        Intrinsics.checkNotNullParameter(maintenanceDao, "dao");
    }
}
