/*
 * Central lookup from a list key to what a list screen and its queries need: the cache content
 * URI, its sort column, the columns a group row binds, and the audio type names of group rows and
 * sub list rows. Every lookup is a switch on the key string, so a null key throws
 * NullPointerException. An unknown key takes each default branch: songsUri for getUri, the song
 * type for getItemColumn, the name and _id columns for getDisplayColumns, and the playlists type
 * for getGroupColumn.
 */
package app.util.content;

import android.net.Uri;
import android.provider.MediaStore;

import com.mivonia.music.player.io.database.CacheSchema;
import com.mivonia.music.player.io.database.DatabaseContentProvider;

/**
 * Maps a list key to its cache table, its row columns and its audio types. Song rows bind title,
 * artist, duration, _id and _data; group rows bind the name, quantity, duration, the group's value
 * and one more column, in the order CursorListAdapter reads them.
 */
public class MediaQueries {

    /**
     * Case labels must be distinct, so these six values can't repeat; any other string reaches
     * each switch's default branch.
     */
    public static final String SONGS = "thacrexetheB";
    public static final String ALBUMS = "kuwRECrUdaSp";
    public static final String ARTISTS = "cracHepHatru";
    public static final String FOLDERS = "chugaTEfaspE";
    public static final String GENRES = "nuguJeTacEdU";
    public static final String PLAYLISTS = "xetatrEcREcr";

    /**
     * A new array on every call. QueryHelper uses it for every song query, so song rows from
     * albums, artists, folders, genres and playlists carry the same five columns.
     */
    public static String[] getProjection() {
        return new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
    }

    public static Uri getFilteredUri(String key, String filter) {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * SONGS and any unknown key land on songsUri.
     */
    public static Uri getUri(String key) {
        switch (key) {
            case ALBUMS:
                return DatabaseContentProvider.albumsUri;
            case ARTISTS:
                return DatabaseContentProvider.artistsUri;
            case FOLDERS:
                return DatabaseContentProvider.foldersUri;
            case GENRES:
                return DatabaseContentProvider.genresUri;
            case PLAYLISTS:
                return DatabaseContentProvider.playlistsUri;
            default:
                return DatabaseContentProvider.songsUri;
        }
    }

    /**
     * The key goes through getUri first, so an unknown key sorts by the songs cache column.
     */
    public static String getSortOrder(String key) {
        return CacheSchema.columnForUri(getUri(key));
    }

    /**
     * The fourth column becomes the sub list's value: the album, artist or folder name, or the
     * genre or playlist id.
     */
    public static String[] getDisplayColumns(String key) {
        // The fifth column differs by type: albums read album_id, artists repeat artist, folders
        // read AlbumArt, and genres, playlists and songs share the default.
        switch (key) {
            case ALBUMS:
                return new String[]{"album", "quantity", "duration", "album", "album_id"};
            case ARTISTS:
                return new String[]{"artist", "quantity", "duration", "artist", "artist"};
            case FOLDERS:
                return new String[]{"folder", "quantity", "duration", "folder", "AlbumArt"};
            default:
                return new String[]{"name", "quantity", "duration", "_id", "name"};
        }
    }

    /**
     * Names the rows of a list opened from a group. Only SONGS and unknown keys get the main songs
     * type.
     */
    public static String getItemColumn(String key) {
        switch (key) {
            case ALBUMS:
                return "AUDIO_TYPE_ALBUMS_SUB";
            case ARTISTS:
                return "AUDIO_TYPE_ARTISTS_SUB";
            case FOLDERS:
                return "AUDIO_TYPE_FOLDERS_SUB";
            case GENRES:
                return "AUDIO_TYPE_GENRES_SUB";
            case PLAYLISTS:
                return "AUDIO_TYPE_PLAY_LISTS_SUB";
            default:
                return "AUDIO_TYPE_SONGS_MAIN";
        }
    }

    /**
     * Names a list's top-level group rows. No songs group type exists here, so SONGS and unknown
     * keys get the playlists one.
     */
    public static String getGroupColumn(String key) {
        switch (key) {
            case ALBUMS:
                return "AUDIO_TYPE_ALBUMS_MAIN";
            case ARTISTS:
                return "AUDIO_TYPE_ARTISTS_MAIN";
            case FOLDERS:
                return "AUDIO_TYPE_FOLDERS_MAIN";
            case GENRES:
                return "AUDIO_TYPE_GENRES_MAIN";
            default:
                return "AUDIO_TYPE_PLAY_LISTS_MAIN";
        }
    }

    /**
     * The value a sub list's rows carry as their genre: the group the list was opened with.
     */
    public static String getSelection(String key, String filterValue, String sortOrder) {
        return sortOrder;
    }
}
