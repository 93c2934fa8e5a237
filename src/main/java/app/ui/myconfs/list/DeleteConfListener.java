/*
 * Yes-button handler for the delete confirmation: it reads the config id at the stored position
 * and asks the adapter's repository to delete that config.
 */
package app.ui.myconfs.list;

import android.content.DialogInterface;

public final class DeleteConfListener implements
    DialogInterface.OnClickListener {

    public final MyConfsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.adapter.repository.deleteConfig(String.valueOf(this.adapter.configs.get(this.position).get("id")));
    }

    public DeleteConfListener(MyConfsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
