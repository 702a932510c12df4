/*
 * Builds the media store query for the songs behind one list row. Albums and artists match their
 * column exactly, folders match by path pattern, genres and playlists read a members URI by
 * numeric id, and every other key becomes a title search. Every query binds
 * MediaQueries.getProjection. Only the album, artist, folder and search queries require is_music.
 */
package app.util.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.content.MediaQueries;
import app.util.content.SortOrders;

/**
 * Queries the song rows of a list. The player service runs the same queries, so next and previous
 * walk the rows in the order the list showed them.
 */
public class QueryHelper {

    /**
     * Songs directly inside a folder of that name, not in its subfolders. GLOB matches the name
     * as written, case and all; folderArgs brackets its wildcard characters.
     */
    public static final String FOLDER_SELECTION = MediaStore.Audio.Media.DATA + " GLOB ? AND "
            + MediaStore.Audio.Media.DATA + " NOT GLOB ?";

    public static String[] folderArgs(String folder) {
        String name = String.valueOf(folder).replaceAll("[*?\\[]", "[$0]");
        return new String[]{"*/" + name + "/*", "*/" + name + "/*/*"};
    }

    /**
     * The songs of one group: group is the album, artist or folder name, or the genre or playlist
     * id.
     */
    public static Cursor query(Context context, String key, String filterValue, String group) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection;
        String[] args;
        // Title order for every case except playlists, which replace it below.
        String sortOrder = SortOrders.getDefaultSortOrder();
        switch (key) {
            case MediaQueries.ALBUMS:
                selection = "is_music != 0 AND " + MediaStore.Audio.Media.ALBUM + " = ?";
                args = new String[]{group};
                break;
            case MediaQueries.ARTISTS:
                selection = "is_music != 0 AND " + MediaStore.Audio.Media.ARTIST + " = ?";
                args = new String[]{group};
                break;
            case MediaQueries.FOLDERS:
                selection = "is_music != 0 AND " + FOLDER_SELECTION;
                args = folderArgs(group);
                break;
            case MediaQueries.GENRES:
                // group must be a decimal id here and in the playlist case; anything else throws
                // NumberFormatException.
                uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(group));
                selection = null;
                args = null;
                break;
            case MediaQueries.PLAYLISTS:
                uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(group));
                selection = null;
                args = null;
                // Playlist members come in their stored play order rather than by title.
                sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
                break;
            default:
                // Any other key, SONGS included, ignores group and treats filterValue as the
                // search text.
                return query(context, key, filterValue);
        }
        return context.getContentResolver().query(uri, MediaQueries.getProjection(), selection, args, sortOrder);
    }

    /**
     * Songs whose title contains the search text. The search field doubles quotes for SQL
     * literals; the parameter takes the plain text.
     */
    public static Cursor query(Context context, String key, String searchText) {
        // A null search becomes empty, so the pattern %% matches every non-null title. A doubled
        // quote is undone before binding, so it''s is bound as it's.
        String text = searchText == null ? "" : searchText.replace("''", "'");
        return context.getContentResolver().query(MediaQueries.getFilteredUri(key, null), MediaQueries.getProjection(),
                "is_music != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + text + "%"},
                SortOrders.getDefaultSortOrder());
    }

    public static Cursor queryBySearchText(Context context, String key, String searchText) {
        return query(context, key, searchText);
    }

    /**
     * selection arrives as filterValue, which only the fallback title search reads.
     */
    public static Cursor queryByFilter(Context context, String key, String selection, String group) {
        return query(context, key, selection, group);
    }
}
