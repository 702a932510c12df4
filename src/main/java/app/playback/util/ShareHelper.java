/*
 * Shares a song by its file path. It looks up the media store row whose data column equals the
 * path exactly and sends that row's content URI through an app chooser. Nothing happens when the
 * query returns no cursor or no matching row.
 */
package app.playback.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivonia.music.player.R;

public class ShareHelper {

    /**
     * Offers the song's media store entry to the apps that take audio.
     */
    public static void share(Context context, String path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // The first matching row's id is appended to the audio collection URI, giving the
                // item URI that receiving apps open.
                intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(uri, cursor.getLong(0)));
                // Lets the chosen app read that content URI without holding a storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.Share)));
            }
            // Closed whether or not a row matched, after the id has been read.
            cursor.close();
        }
    }
}
