/*
 * No-button handler for the remove-user dialog; it only cancels, so one privately built INSTANCE
 * serves every such dialog.
 */
package app.ui.myconfs.list.sharing;

import android.content.DialogInterface;

public final class CancelRemoveListener implements DialogInterface.OnClickListener {

    public static final CancelRemoveListener INSTANCE = new CancelRemoveListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private CancelRemoveListener() {

    }
}
