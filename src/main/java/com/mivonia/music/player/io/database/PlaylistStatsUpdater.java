/*
 * Recomputes one playlist's cached duration and track count from the MediaStore members of
 * playlistID. It writes them to the cache row matched by playlist name rather than by ID. Unlike
 * the genre version it never deletes: when there are no members or the name is empty, it sets
 * duration and quantity to 0. playlistID must parse as a long.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class PlaylistStatsUpdater
{
	public static void updatePlaylistStats(ContentResolver resolver, String playlistID, String playlist)
	{
		Uri playlistsMemberUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistID));

		Uri playlistsUri = DatabaseContentProvider.playlistsUri;

		String[] projection_playlists = new String[]{MediaStore.Audio.Playlists.Members.DURATION};

		// sqlEscapeString wraps the name in single quotes and doubles any embedded quote, so names
		// with apostrophes still form a valid clause.
		String where = MediaStore.Audio.Playlists.NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(playlist));


		//update the current total songs found in this playlist
		Cursor c = resolver.query(playlistsMemberUri, projection_playlists, null, null, null);

		int count = 0;
		int duration = 0;

		if (c != null)
		{
			while (c.moveToNext())
			{
				duration += c.getInt(0);
				count++;
			}
		}

		//need to release resources for the next search
		if (c != null)
		{
			c.close();
		}


		// For example, members of 180000, 200000 and 0 ms give duration 380000 and quantity 3. An
		// empty name takes the zero branch even when the playlist has members.
		if (count > 0 && playlist.length() > 0)
		{
			ContentValues playlistValues = new ContentValues();

			playlistValues.put(MediaStore.Audio.Playlists.Members.DURATION, duration);
			playlistValues.put("quantity", count); //Num tracks

			// This is an update only, so if no cached row has this name, nothing is written.
			resolver.update(playlistsUri, playlistValues, where, null);
		} else
		{
			ContentValues playlistValues = new ContentValues();

			playlistValues.put(MediaStore.Audio.Playlists.Members.DURATION, 0);
			playlistValues.put("quantity", 0); //Num tracks

			// The row is kept with zeroed totals instead of being deleted, so it stays in the
			// cache.
			resolver.update(playlistsUri, playlistValues, where, null);
		}
	}
}
