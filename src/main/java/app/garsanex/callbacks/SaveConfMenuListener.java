/*
 * Handles the save action in the GarsaNexActivity toolbar. Once the form validates, it disables
 * the save item, writes the activity's config JSON to a temporary file, runs that file through
 * Crypton.sshConfigProcessor in encrypt mode into a second file, Base64-encodes the result and
 * deletes both working files. The name, the current user reference and the encoded text then go to
 * the repository, either as an update of confId when the action is EDIT or as a new document when
 * it is ADD. The success and failure handlers for that write run on the main thread. Other menu
 * items return false.
 */
package app.garsanex.callbacks;

import android.util.Base64;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;

import app.sshtunnel.ui.ConfigRepository;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.garsanex.GarsaNexActivity;
import id.mimelio.sshtunnelmaker.utils.Crypton;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.common.io.Files;
import com.google.firebase.firestore.DocumentReference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import javax.crypto.Cipher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class SaveConfMenuListener implements Toolbar.OnMenuItemClickListener {
   public final GarsaNexActivity activity;

   public SaveConfMenuListener(GarsaNexActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onMenuItemClick(MenuItem menuItem) {
      Intrinsics.checkNotNullParameter(menuItem, "menuItem");
      // The item id becomes a 1/0 flag in code, and the same variable later holds the hash of the
      // action.
      int code = menuItem.getItemId();
      if (code == R.id.action_save) {
         code = 1;
      } else {
         code = 0;
      }

      if (code != 0) {
         GarsaNexActivity confActivity = this.activity;
         AwesomeValidation validation = confActivity.awesomeValidation;
         // The activity must set up awesomeValidation before the toolbar is used; otherwise an
         // UninitializedPropertyAccessException is thrown.
         if (validation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("awesomeValidation");
         }

         // A failed validation leaves the save item enabled but still returns true, so the click
         // counts as handled.
         if (validation.validate()) {
            MenuItem saveItem = confActivity.saveMenuItem;
            if (saveItem == null) {
               Intrinsics.throwNpe();
            }

            // Disabling the item blocks further taps on save while this save runs.
            saveItem.setEnabled(false);
            EditText nameField = (EditText)confActivity.findViewCached(R.id.txtName);
            if (nameField == null) {
               Intrinsics.throwNpe();
            }

            String name = nameField.getText().toString();
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append(".stm.tmp");
            String tmpName = builder.toString();
            builder = new StringBuilder();
            builder.append(name);
            builder.append(".stm.tmp.x");
            // For a name of home the working files are home.stm.tmp and home.stm.tmp.x, both in
            // the app's files directory.
            String processedName = builder.toString();
            File tmpFile = new File(confActivity.getFilesDir(), tmpName);
            File processedFile = new File(confActivity.getFilesDir(), processedName);
            String action = confActivity.action;
            // A null action, or any action other than ADD or EDIT, skips the save, although the
            // item stays disabled.
            if (action != null) {
               // 64641 and 2123274 are the hash codes of "ADD" and "EDIT"
               code = action.hashCode();
               // The hash is only a quick first test; equals confirms the match, because different
               // strings can share a hash.
               if (code != 64641) {
                  if (code == 2123274 && action.equals("EDIT")) {
                     try {
                        // If writing or encrypting throws, the catch below deletes the plain file
                        // and reports the error through the failure handler.
                        FileOutputStream stream = new FileOutputStream(tmpFile);
                        String json = confActivity.buildConfig().toString();
                        stream.write(json.getBytes(Charsets.UTF_8));
                        stream.close();
                        Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, tmpFile, processedFile);
                        // The plain JSON file is removed as soon as the encrypted copy exists,
                        // before that copy is encoded.
                        confActivity.getBaseContext().deleteFile(tmpName);
                        // Base64.DEFAULT wraps the output with line breaks. The stored string
                        // keeps them.
                        byte[] fileByte = Base64.encode(Files.toByteArray(processedFile), Base64.DEFAULT);
                        HashMap map = new HashMap();
                        map.put("name", name);
                        map.put("user", confActivity.repository.getCurrentUserReference());
                        Intrinsics.checkExpressionValueIsNotNull(fileByte, "fileByte");
                        map.put("file", new String(fileByte, Charsets.UTF_8));
                        confActivity.getBaseContext().deleteFile(processedName);
                        ConfigRepository repository = confActivity.repository;
                        String confId = confActivity.confId;
                        // EDIT needs confId; if it is null, the NullPointerException thrown below
                        // is caught and reported like any other failure.
                        if (confId != null) {
                           Task<Void> task = repository.updateConfig(confId, map);
                           SaveCompleteListener completeListener = new SaveCompleteListener(confActivity);
                           task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, completeListener);
                           // The failure handler gets 1 on this edit path and 0 on the add path.
                           SaveFailureListener failureListener = new SaveFailureListener(1, confActivity);
                           task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                           return true;
                        }

                        Intrinsics.throwNpe();
                     } catch (Exception e) {
                        // Only the plain working file is deleted on this path.
                        tmpFile.delete();
                        new SaveFailureListener(1, confActivity).onFailure(e);
                     }
                  }
               } else if (action.equals("ADD")) {
                  try {
                     FileOutputStream stream = new FileOutputStream(tmpFile);
                     String json = confActivity.buildConfig().toString();
                     stream.write(json.getBytes(Charsets.UTF_8));
                     stream.close();
                     Crypton.sshConfigProcessor(Cipher.ENCRYPT_MODE, tmpFile, processedFile);
                     confActivity.getBaseContext().deleteFile(tmpName);
                     byte[] fileByte = Base64.encode(Files.toByteArray(processedFile), Base64.DEFAULT);
                     HashMap map = new HashMap();
                     map.put("name", name);
                     map.put("user", confActivity.repository.getCurrentUserReference());
                     Intrinsics.checkExpressionValueIsNotNull(fileByte, "fileByte");
                     map.put("file", new String(fileByte, Charsets.UTF_8));
                     confActivity.getBaseContext().deleteFile(processedName);
                     // The add path reports success through SaveSuccessListener instead of
                     // SaveCompleteListener, and it has no confId check.
                     Task<DocumentReference> task = confActivity.repository.addConfig(map);
                     SaveSuccessListener successListener = new SaveSuccessListener(confActivity);
                     task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                     SaveFailureListener failureListener = new SaveFailureListener(0, confActivity);
                     task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                  } catch (Exception e) {
                     tmpFile.delete();
                     new SaveFailureListener(0, confActivity).onFailure(e);
                  }
               }
            }
         }

         // Every tap on save reports handled, whether the save started, failed validation or was
         // skipped.
         return true;
      } else {
         return false;
      }
   }
}
