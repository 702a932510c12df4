/*
 * Binds cursor rows to list items and routes taps on them. getView moves the cursor to each
 * position, fills a recycled row through a ViewHolder, and attaches an ItemClickListener that
 * calls playItem, plus a play-button handler that broadcasts MENU PlaybackArgs within the app.
 * playItem starts the player service for six list types and otherwise hands a title and path to
 * the ItemChosenCallback. Column indexes are resolved once in the constructor, so the cursor's
 * column layout must not change afterwards.
 */
package app.list.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivonia.music.player.R;
import com.mivonia.music.player.app.App;
import app.playback.model.PlaybackArgs;
import app.playback.util.PlayerServiceLauncher;
import app.playback.common.core.util.text.PathUtils;
import app.playback.util.time.TimeFormatter;

class CursorListAdapter extends SimpleCursorAdapter {
    private final Context context;
    private final int itemLayout;
    private final Cursor cursor;
    private final LayoutInflater inflater;
    /**
     * Indexes for from[0] to from[4] in that order. Cursor.getColumnIndex gives -1 for a name the
     * cursor lacks.
     */
    private final int titleColumn;
    private final int countColumn;
    private final int typeColumn;
    private final int pathColumn;
    private final int genreColumn;
    private final String audioType;
    private final String sourceKey;
    private final String sourceId;
    private final String sourceName;
    private final boolean showCount;
    private final ItemChosenCallback callback;


    /**
     * from must hold at least five column names, in the order title, count, type, path, genre.
     */
    CursorListAdapter(ItemChosenCallback callback,Context context, int layout, Cursor c,
                      String[] from, int[] to, String Audio_Type,String sourceId,String sourceName,String sourceKey,boolean showCount) {
        super(context, layout, c, from, to);
        this.context = context;
        this.itemLayout = layout;
        this.cursor = c;
        this.showCount=showCount;
        inflater = LayoutInflater.from(context);
        titleColumn = cursor.getColumnIndex(from[0]);
        countColumn = cursor.getColumnIndex(from[1]);
        typeColumn = cursor.getColumnIndex(from[2]);
        pathColumn = cursor.getColumnIndex(from[3]);
        genreColumn = cursor.getColumnIndex(from[4]);
        audioType = Audio_Type;
        this.sourceId=sourceId;
        this.sourceName=sourceName;
        this.sourceKey=sourceKey;
        this.callback=callback;
    }


    /**
     * Returns the count column as text. With showCount, the singular word is added when the int
     * value is exactly 1 and the plural word otherwise, so "1" becomes "1 " plus Song, and "0" or
     * "3" take Songs. The else pairs with the inner if, so without showCount the raw text is
     * returned.
     */
    private String appendCount(Cursor c) {
        String details = c.getString(countColumn);
        if (showCount)
            if (c.getInt(countColumn) == 1)
                details += " " + context.getString(R.string.Song);
            else
                details += " " + context.getString(R.string.Songs);
        return details;
    }

    public void playItem(int position,String path,String title,String subtitle,String genre,View view){
        // Only these six types start playback. Any other type, such as AUDIO_TYPE_GENRES_MAIN,
        // opens a sub list instead.
        if (audioType.equals("AUDIO_TYPE_SONGS_MAIN")||
                audioType.equals("AUDIO_TYPE_GENRES_SUB")||
                audioType.equals("AUDIO_TYPE_ALBUMS_SUB")||
                audioType.equals("AUDIO_TYPE_ARTISTS_SUB")||
                audioType.equals("AUDIO_TYPE_FOLDERS_SUB")||
                audioType.equals("AUDIO_TYPE_PLAY_LISTS_SUB")){
            // The values fill the constructor's title, artist, album, folder, genre and detail
            // slots by position. So path lands in title, audioType in folder, sourceName in genre,
            // and genre in detail, and the list position becomes index.
            PlaybackArgs args = new PlaybackArgs(sourceId,position, PlaybackArgs.Action.PLAY,
                    path,title,subtitle, audioType,sourceName, genre);
            // Records this adapter's sourceId, sourceKey and sourceName in the app manager before
            // the service starts.
            App.Companion.getApp().getManager().setLastPlayed(sourceId);
            App.Companion.getApp().getManager().setToken(sourceKey);
            App.Companion.getApp().getManager().setSource(sourceName);
            PlayerServiceLauncher.INSTANCE.startPlayerService(args);
        }
        else {
            // opens the chosen entry as a sub list
            String subListTitle;
            // With showCount, the tapped row's title names the sub list; otherwise the adapter's
            // sourceName does. Either way it goes through PathUtils.formatTitle before the
            // callback gets it with the row path.
            if (showCount)
                subListTitle = title;
            else
                subListTitle = sourceName;
            subListTitle=PathUtils.formatTitle(subListTitle);
            callback.onItemChosen(subListTitle,path);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the cursor cannot reach position, convertView is returned as received, which is null
        // when no row was recycled.
        if (cursor.moveToPosition(position)) {
            ViewHolder holder;
            // A new row is inflated without being attached to parent, and its child views are
            // looked up once and kept in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(itemLayout, parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv1);
                holder.subtitleView = convertView.findViewById(R.id.tv2);
                holder.typeView = convertView.findViewById(R.id.tv3);
                holder.container=convertView.findViewById(R.id.ll);
                holder.playButton = convertView.findViewById(R.id.buttonPlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String subtitle= appendCount(cursor);
            String title = cursor.getString(titleColumn);
            // The type column's int value is rendered through TimeFormatter before display.
            String type = TimeFormatter.format(cursor.getInt(typeColumn));
            String path = cursor.getString(pathColumn);
            // Genre main lists skip the genre column and carry the literal string "null"; every
            // other type reads the column.
            String genre=audioType.equals("AUDIO_TYPE_GENRES_MAIN")?"null":cursor.getString(genreColumn);

            holder.titleView.setText(title);
            holder.subtitleView.setText(subtitle);
            holder.typeView.setText(type);
            // Both listeners are replaced on every bind because rows are recycled, and each
            // captures this position's values.
            holder.container.setOnClickListener(new ItemClickListener(this,position,path,title,subtitle,genre));
            // The play button sends MENU args, not PLAY, as a local broadcast under extra key
            // SERVICE_PLAYER_ARGS, so only receivers in this process registered for that action
            // get it.
            holder.playButton.setOnClickListener(v ->  {
                PlaybackArgs args = new PlaybackArgs(sourceId, position, PlaybackArgs.Action.MENU,
                        path,title,subtitle, audioType,sourceName, genre);
                Intent i =new Intent("chacragEfAzE");
                i.putExtra("SERVICE_PLAYER_ARGS",args);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            });
        }
        return convertView;
    }

    /**
     * Caches one row's child views so rebinding a recycled row avoids repeated lookups.
     */
    private final class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView typeView;
        LinearLayout container;
        LinearLayout playButton;
    }
}
