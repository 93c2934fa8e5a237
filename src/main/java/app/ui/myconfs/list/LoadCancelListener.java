/*
 * No-button handler for the load confirmation; it only cancels the dialog, so the single stateless
 * INSTANCE is reused by every load dialog.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;

public final class LoadCancelListener implements DialogInterface.OnClickListener {

    public static final LoadCancelListener INSTANCE = new LoadCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
    }
}
