/*
 * Stand-in for androidx.databinding.ObservableArrayList (databinding-runtime, not served here):
 * an ArrayList typed as the served databinding-common ObservableList. Nothing registers a list
 * callback, so adding or removing one does nothing.
 */
package androidx.databinding;

import java.util.ArrayList;

/**
 * Unlike the real list, changes made here reach no callback.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
    }
}
