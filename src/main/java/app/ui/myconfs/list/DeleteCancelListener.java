package app.ui.myconfs.list;

import android.content.DialogInterface;

/**
 * One shared stateless instance; cancels the dialog and rejects a null dialog.
 */
public final class DeleteCancelListener implements DialogInterface.OnClickListener {

    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        if (dialog != null) {
            dialog.cancel();
        } else {
            n.j.b.g_2.f("dialog");
            throw null;
        }
    }
}
