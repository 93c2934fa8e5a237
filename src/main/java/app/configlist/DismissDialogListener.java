/*
 * No-button handler for the load dialog; it cancels the dialog and, holding no state, is used
 * through a single shared instance.
 */
package app.configlist;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
   public static final DismissDialogListener INSTANCE = new DismissDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intrinsics.checkNotNullParameter(dialog, "dialog");
      dialog.cancel();
   }
}
