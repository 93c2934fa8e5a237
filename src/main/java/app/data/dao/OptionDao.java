/*
 * Declares access to Version records: observing one by name as LiveData, plus suspending insert
 * and update.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import app.data.entity.Version;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface OptionDao {
    LiveData<Version> getOptionByName(String name);

    Object insert(Version option, Continuation<? super Unit> $completion);

    Object update(Version option, Continuation<? super Unit> $completion);
}
