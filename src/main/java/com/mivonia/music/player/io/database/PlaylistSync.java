/*
 * Rebuilds the playlists cache table from MediaStore. syncPlaylists walks every MediaStore
 * playlist and sums each one's member durations and track count. It upserts those with a non-empty
 * name and a positive total, then deletes cached rows whose names were not recorded in this run.
 * Kept names go into this class's playlistNames, which drives pruning, and into
 * DatabaseLoader.playlistNames. DatabaseLoader.resolver must be set first.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.playback.common.core.util.text.PathUtils;

import java.util.ArrayList;

class PlaylistSync
{

	private static final Uri playlistsUri = DatabaseContentProvider.playlistsUri;

	/**
	 * Names kept during the current syncPlaylists run; the list is recreated at the start so
	 * pruning reflects only this pass.
	 */
	private static ArrayList<String> playlistNames;

	public static void syncPlaylists()
	{
		playlistNames = new ArrayList<String>();

		Uri playlistExt = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
		String[] projection_durr = {MediaStore.Audio.Playlists.Members.DURATION};
		Cursor c = DatabaseLoader.resolver.query(playlistExt, projection, null, null, null);

		if (c != null)
		{
			while (c.moveToNext())
			{
				int playlistID = c.getInt(0);
				String name = c.getString(1);

				Uri filesUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
				//mSong is a cursor for cycling through the tracks of a playlist
				Cursor mSong = DatabaseLoader.resolver.query(filesUri, projection_durr, null, null, null);

				int trackCount = 0;
				int durr = 0;

				//add up the duration and count of each track in the current playlist
				if (mSong != null)
				{
					while (mSong.moveToNext())
					{
						durr += mSong.getInt(0);
						trackCount++;
					}
				}

				//need to release resources for the next search
				if (mSong != null)
				{
					mSong.close();
				}

				//add playlist data to database
				if (name.length() > 0 && durr > 0)
				{
					ContentValues playlistValues = new ContentValues();
					playlistValues.put(MediaStore.Audio.Playlists._ID, playlistID);
					playlistValues.put(MediaStore.Audio.Playlists.NAME, name);
					playlistValues.put(MediaStore.Audio.Playlists.Members.DURATION, durr);
					playlistValues.put("quantity", trackCount); //Num tracks
					upsertPlaylist(playlistValues, name);
					// upsertPlaylist has already recorded the name locally, and this line shares
					// it with DatabaseLoader.
					DatabaseLoader.playlistNames.add(name);
				}
			}
		}

		if (c != null)
		{
			c.close();
		}

		//delete database entries that weren't synced
		prunePlaylistsNotSynced();
	}


	/**
	 * Reads every cached name and deletes each one absent from playlistNames, using a bound
	 * argument so the name needs no escaping.
	 */
	private static void prunePlaylistsNotSynced()
	{
		String[] projection_playlists = {MediaStore.Audio.Playlists.NAME};
		Cursor c = DatabaseLoader.resolver.query(playlistsUri, projection_playlists, null, null, null);

		if (c != null)
		{
			while (c.moveToNext())
			{
				String playlist = c.getString(0);
				if (!playlistNames.contains(playlist))
				{
					DatabaseLoader.resolver.delete(playlistsUri, MediaStore.Audio.Playlists.NAME + "= ?", new String[]{playlist});
				}
			}
		}

		if (c != null)
		{
			c.close();
		}
	}

	/**
	 * Records the name before querying, so a row counts as synced even when the query returns null
	 * and neither an update nor an insert happens.
	 */
	private static void upsertPlaylist(ContentValues playlistValues, String name)
	{
		playlistNames.add(name);

		String[] projection = {MediaStore.Audio.Playlists.NAME};
		// The update reuses this clause, so it changes exactly the rows the lookup matched.
		String where = MediaStore.Audio.Playlists.NAME + "=" + PathUtils.escape(name);

		Cursor c = DatabaseLoader.resolver.query(playlistsUri, projection, where, null, null);

		if (c != null)
		{
			if (c.moveToNext())
			{
				//playlist already in database (update data)
				DatabaseLoader.resolver.update(playlistsUri, playlistValues, where, null);
			} else
			{
				//playlist doesn't exist
				DatabaseLoader.resolver.insert(playlistsUri, playlistValues);
			}
		}

		if (c != null)
		{
			c.close();
		}
	}
}
