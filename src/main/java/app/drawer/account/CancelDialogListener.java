/*
 * Stateless dialog button handler that cancels the dialog it was clicked in; the delete
 * confirmation for my-account profiles uses it as its "no" button.
 */
package app.drawer.account;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    /**
     * Built once in the static initializer; with no fields, one object can serve every dialog.
     */
    public static final CancelDialogListener instance;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
    }

    static {
        instance = new CancelDialogListener();
    }
}
