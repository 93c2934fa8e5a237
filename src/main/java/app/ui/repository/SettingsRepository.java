/*
 * Keeps an OptionDao after rejecting null, for callers to use directly.
 */
package app.ui.repository;

import app.data.dao.OptionDao;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsRepository {
    public final OptionDao dao;

    public SettingsRepository(OptionDao optionDao) {
        Intrinsics.checkNotNullParameter(optionDao, "dao");
        this.dao = optionDao;
    }
}
