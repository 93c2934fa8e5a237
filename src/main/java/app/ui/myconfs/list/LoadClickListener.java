/*
 * Row tap handler: it reads the holder's position at tap time and opens the adapter's load
 * confirmation for the config at that position.
 */
package app.ui.myconfs.list;

import android.view.View;

public final class LoadClickListener implements View.OnClickListener {

    public final MyConfsAdapter adapter;
    public final MyConfsAdapter.ConfViewHolder holder;

    @Override
    public final void onClick(View view) {
        MyConfsAdapter.showLoadDialog(this.adapter, this.holder.getAdapterPosition());
    }

    public LoadClickListener(MyConfsAdapter adapter, MyConfsAdapter.ConfViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
