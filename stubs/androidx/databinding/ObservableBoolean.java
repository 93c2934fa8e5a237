/*
 * Stand-in for androidx.databinding.ObservableBoolean (databinding-runtime, not served here),
 * built on the served databinding-common Observable and CallbackRegistry: set() with a new value
 * calls every OnPropertyChangedCallback with property id 0.
 */
package androidx.databinding;

/**
 * Unlike the real ObservableBoolean, this stub is neither Parcelable nor Serializable and has no
 * constructor taking an initial value or dependencies.
 */
public class ObservableBoolean implements Observable {
    private boolean value;
    private final CallbackRegistry<OnPropertyChangedCallback, Observable, Void> callbacks =
            new CallbackRegistry<>(new CallbackRegistry.NotifierCallback<OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(OnPropertyChangedCallback callback, Observable sender, int propertyId, Void unused) {
                    callback.onPropertyChanged(sender, propertyId);
                }
            });

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            callbacks.notifyCallbacks(this, 0, null);
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
