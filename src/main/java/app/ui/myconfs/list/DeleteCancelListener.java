/*
 * No-button handler for the delete confirmation: it only cancels the dialog, so the one stateless
 * INSTANCE serves every such dialog.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.DialogInterface;

public final class DeleteCancelListener implements DialogInterface.OnClickListener {

    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
    }
}
