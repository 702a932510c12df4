/*
 * Shows a rename dialog prefilled with a song title. On confirm, it writes the edited text into
 * the MediaStore TITLE column of the audio row whose DATA path matches the given path. The dialog
 * and lookup steps match the artist rename; only the column and the log labels differ.
 */
package app.equalizer;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.util.ErrorReporter;

import com.mivonia.music.player.R;

import java.io.File;

public class RenameSongDialog {

    /**
     * Places the cursor after the prefilled title. OK saves the text and closes the dialog, while
     * Cancel closes it without saving.
     */
    public static void showRenameSongDialog(Context context, String title, String path) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCancelable(true);
        dialog.show();

        // Handles only back, which dismisses and leaves the title unchanged; other keys edit it.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) dialog.dismiss();
            return keyCode == KeyEvent.KEYCODE_BACK;
        });


        AutoCompleteTextView avtv = (AutoCompleteTextView) dialog.findViewById(R.id.avtv);
        avtv.setText(title);
        avtv.setSelection(avtv.getText().length());

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv);
        tvTitle.setText(context.getString(R.string.MenuPopupRenameSong));

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv1);
        tvCancel.setOnClickListener(v -> dialog.dismiss());

        TextView tvOk = (TextView) dialog.findViewById(R.id.tv2);
        tvOk.setOnClickListener(v -> {
            // The text is read at the moment OK is tapped and is saved even when empty.
            renameSong(context, avtv.getText().toString(), path);
            dialog.dismiss();
        });
    }

    private static void renameSong(Context context, String title, String path) {
        try {
            // A path with no slash makes lastIndexOf return -1 and substring throw, which lands in
            // the catch block below.
            String folder = path.substring(0, path.lastIndexOf("/"));
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            File from = new File(folder, fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, title);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(from.getAbsolutePath());
            String selection = MediaStore.MediaColumns.DATA + "=?";
            // The selection argument is the absolute path, so only a row stored under exactly that
            // path is renamed.
            context.getContentResolver().update(contentUri, values, selection, new String[]{from.getAbsolutePath()});

        } catch (Exception e) {
            // The error is logged under this class's tag and its text is shown to the user in a
            // long toast.
            ErrorReporter.INSTANCE.logException("RenameSongDialog", "RS", e);
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
