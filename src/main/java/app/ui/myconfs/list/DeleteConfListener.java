package app.ui.myconfs.list;

import android.content.DialogInterface;

import app.sshtunnel.ui.ConfigRepository;

import java.util.ArrayList;
import java.util.Map;

/**
 * Deletes the config whose "id" sits at the captured position, once the user confirms.
 */
public final class DeleteConfListener implements
    DialogInterface.OnClickListener {

    public final MyConfsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        ArrayList<Map<String, Object>> list;
        ConfigRepository repository = this.adapter.repository;
        list = this.adapter.configs;
        // The row is read at confirm time, so the index must still point at the same entry; the
        // local list is not changed here.
        repository.deleteConfig(String.valueOf(((Map)list.get(this.position)).get("id")));
    }

    public DeleteConfListener(MyConfsAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }
}
