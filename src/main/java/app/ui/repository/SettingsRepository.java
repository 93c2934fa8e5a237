package app.ui.repository;

import app.data.dao.OptionDao;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsRepository {
    public final OptionDao dao;

    /**
     * Only holds the dao. A null dao fails construction.
     */
    public SettingsRepository(OptionDao optionDao) {
        if (optionDao != null) {
            this.dao = optionDao;
        } else {
            Intrinsics.checkNotNullParameter(null, "dao");
            throw null;
        }
    }
}
