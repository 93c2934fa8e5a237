package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sshtunnel.ui.ActiveProfile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Runs when a load is confirmed: passes the row's id and name with the "my_account" tag, then
 * shows a toast.
 */
public final class LoadConfListener implements DialogInterface.OnClickListener {

    public final MyConfsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        ArrayList<Map<String, Object>> list;
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        list = this.adapter.configs;
        // Both values go through String.valueOf, so a missing id or name is passed on as "null".
        Object obj = ((Map)list.get(this.position)).get("id");
        list = this.adapter.configs;
        Object obj2 = ((Map)list.get(this.position)).get("name");

        ActiveProfile.store(String.valueOf(obj), String.valueOf(obj2), "my_account");
        Toast.makeText(this.adapter.context, "Configuration loaded successfully!", Toast.LENGTH_LONG).show();
    }

    public LoadConfListener(MyConfsAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

}
