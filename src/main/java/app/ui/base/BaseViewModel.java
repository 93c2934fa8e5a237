package app.ui.base;

import androidx.databinding.ObservableBoolean;

import i.q.y;

import java.lang.ref.WeakReference;

public abstract class BaseViewModel<N> extends y {
    /**
     * Held weakly so this view model does not keep the listener alive. getModel() returns null
     * once it is collected, and throws if setModel was never called.
     */
    public WeakReference<N> model;
    public final ObservableBoolean loading = new ObservableBoolean();

    public N getModel() {
        return this.model.get();
    }

    /**
     * Does nothing when the value is unchanged. It also returns without calling e.c when e is
     * null.
     */
    public void setLoading(boolean isLoading) {
        ObservableBoolean observableBoolean = this.loading;
        if (isLoading != observableBoolean.f) {
            observableBoolean.f = isLoading;
            synchronized (observableBoolean) {
                if (observableBoolean.e == null) {
                    return;
                }
            }
            observableBoolean.e.c(observableBoolean, 0, null);
        }
    }

    public void setModel(N model) {
        this.model = new WeakReference<>(model);
    }
}
