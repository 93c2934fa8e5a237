/*
 * Yes-button handler for the load confirmation: it passes the id and name of the config at the
 * stored position, plus the fixed value my_account, to ActiveProfile.store, then shows a long
 * toast through the adapter's context.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;
import android.widget.Toast;

import app.sshtunnel.ui.ActiveProfile;

public final class LoadConfListener implements DialogInterface.OnClickListener {

    public final MyConfsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        ActiveProfile.store(String.valueOf(this.adapter.configs.get(this.position).get("id")), String.valueOf(this.adapter.configs.get(this.position).get("name")), "my_account");
        Toast.makeText(this.adapter.context, "Configuration loaded successfully!", Toast.LENGTH_LONG).show();
    }

    public LoadConfListener(MyConfsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

}
