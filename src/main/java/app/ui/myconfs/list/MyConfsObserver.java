/*
 * Copies each emitted list into the fragment's myConfs in place, clearing it first, then tells the
 * fragment's adapter to redraw every row. The value must be an ArrayList; a null adapter ends in
 * an uninitialized-property exception naming adapterMyConfs.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Observer;

import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.MyConfsFragment;

import java.util.ArrayList;

public final class MyConfsObserver<T> implements Observer<T> {

    public final MyConfsFragment fragment;

    @Override
    public final void onChanged(T value) {
        ArrayList configs = (ArrayList) value;
        this.fragment.myConfs.clear();
        this.fragment.myConfs.addAll(configs);
        RecyclerView.Adapter adapter = this.fragment.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapterMyConfs");
            throw null;
        }
    }

    public MyConfsObserver(MyConfsFragment fragment) {
        this.fragment = fragment;
    }
}
