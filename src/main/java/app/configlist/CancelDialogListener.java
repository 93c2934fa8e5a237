/*
 * Dialog button handler that cancels the dialog it is attached to; it holds no state, so one
 * shared instance serves every use.
 */
package app.configlist;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
   public static final CancelDialogListener INSTANCE = new CancelDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intrinsics.checkNotNullParameter(dialog, "dialog");
      dialog.cancel();
   }
}
