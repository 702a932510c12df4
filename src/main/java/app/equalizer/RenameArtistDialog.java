/*
 * Shows a rename dialog prefilled with an artist name. On confirm, it writes the edited text into
 * the MediaStore ARTIST column of the audio row whose DATA path matches the given file path. Only
 * that media database row is updated; the file on disk is left as it is.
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

public class RenameArtistDialog {
    /**
     * The dialog can be cancelled, and its cursor is placed after the prefilled name so typing
     * appends. OK renames and then dismisses, while Cancel only dismisses.
     */
    public static void showRenameArtistDialog(Context context, String artist, String path) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCancelable(true);
        dialog.show();

        // Back closes without renaming; every other key goes on to the text field.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                dialog.dismiss();
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        AutoCompleteTextView avtv = (AutoCompleteTextView) dialog.findViewById(R.id.avtv);
        avtv.setText(artist);
        avtv.setSelection(avtv.getText().length());

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv);
        tvTitle.setText(context.getString(R.string.MenuPopupRenameArtist));

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv1);
        tvCancel.setOnClickListener(v -> dialog.dismiss());

        TextView tvOk = (TextView) dialog.findViewById(R.id.tv2);
        tvOk.setOnClickListener(v -> {
            // The text is passed as typed, including an empty string, with no trimming or
            // validation.
            renameArtist(context, avtv.getText().toString(), path);
            dialog.dismiss();
        });
    }

    private static void renameArtist(Context context, String artist, String path) {
        try {
            // Splits at the last slash and rejoins through File to get an absolute path. A path
            // without a slash gives index -1, so substring throws and the catch below reports it.
            String folder = path.substring(0, path.lastIndexOf("/"));
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            File from = new File(folder, fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(from.getAbsolutePath());
            String selection = MediaStore.MediaColumns.DATA + "=?";
            // Updates only rows whose DATA equals that absolute path; when no row matches, nothing
            // changes and no error is raised.
            context.getContentResolver().update(contentUri, values, selection, new String[]{from.getAbsolutePath()});

        } catch (Exception e) {
            // Failures are logged and the exception text is also shown as a long toast.
            ErrorReporter.INSTANCE.logException("RenameArtistDialog", "RenameArtist", e);
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
