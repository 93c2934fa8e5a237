/*
 * Base class for view models that holds their callback target of type N weakly, plus an observable
 * loading flag that bound views can watch.
 */
package app.ui.base;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModel;

import java.lang.ref.WeakReference;

public abstract class BaseViewModel<N> extends ViewModel {
    private WeakReference<N> model;
    public final ObservableBoolean loading = new ObservableBoolean();

    public N getModel() {
        // setModel must come first: until then model is null and this throws NullPointerException;
        // after the target is collected it returns null.
        return this.model.get();
    }

    /**
     * Does nothing when the value is unchanged.
     */
    public void setLoading(boolean isLoading) {
        this.loading.set(isLoading);
    }

    public void setModel(N model) {
        this.model = new WeakReference<>(model);
    }
}
