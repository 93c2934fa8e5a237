package app.data.dao;

import androidx.lifecycle.LiveData;

import app.data.entity.Version;

public interface OptionDao {
    /**
     * Looks up one row by name and delivers it as LiveData.
     */
    LiveData<Version> getOptionByName(String name);

    Object insertOption(Version option, n.h.c<? super n.e> $completion);

    Object updateOption(Version option, n.h.c<? super n.e> $completion);
}
