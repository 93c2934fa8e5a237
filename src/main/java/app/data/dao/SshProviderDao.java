/*
 * Declares access to stored SSH providers: an observable list of all of them, plus suspending bulk
 * insert and delete-all.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import app.data.entity.SshProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SshProviderDao {
    LiveData<List<SshProvider>> getAllProviders();

    Object insertAll(List<SshProvider> providers, Continuation<? super Unit> $completion);

    Object deleteAll(Continuation<? super Unit> $completion);
}
