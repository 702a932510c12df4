/*
 * Rebuilds the genres cache table from MediaStore. syncGenres walks every MediaStore genre and
 * totals each one's member durations and track count. It upserts genres that have a non-empty name
 * and a positive total, then deletes cached rows whose names were not recorded in this pass. Each
 * kept name goes into this class's genreNames, which syncGenres resets first, and into
 * DatabaseLoader.genreNames, which pruneGenresNotFound reads instead. DatabaseLoader.resolver must
 * be set before any method runs.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.playback.common.core.util.text.PathUtils;

import java.util.ArrayList;

class GenreSync
{

	private static final Uri genresUri = DatabaseContentProvider.genresUri;

	/**
	 * Holds the names kept in the current syncGenres run, and it stays null until syncGenres first
	 * runs.
	 */
	private static ArrayList<String> genreNames;

	public static void syncGenres()
	{
		genreNames = new ArrayList<String>();

		Uri genresExt = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
		String[] projection_durr = {MediaStore.Audio.Genres.Members.DURATION};
		Cursor c = DatabaseLoader.resolver.query(genresExt, projection, null, null, null);

		if (c != null)
		{
			while (c.moveToNext())
			{
				int genreID = c.getInt(0);
				String name = c.getString(1);

				Uri filesUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
				//mSong is a cursor for cycling through the tracks of a genre
				Cursor mSong = DatabaseLoader.resolver.query(filesUri, projection_durr, null, null, null);

				int trackCount = 0;
				int durr = 0;

				//add up the duration and count of each track in the current genre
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

				//add genre data to database
				if (name.length() > 0 && durr > 0)
				{
					ContentValues genreValues = new ContentValues();
					genreValues.put(MediaStore.Audio.Media._ID, genreID);
					genreValues.put(MediaStore.Audio.Genres.NAME, name);
					genreValues.put(MediaStore.Audio.Genres.Members.DURATION, durr);
					genreValues.put("quantity", trackCount); //Num tracks
					upsertGenre(genreValues, name);
					// upsertGenre has already recorded the name in this class's list, and this
					// call adds it to the list that pruneGenresNotFound checks.
					DatabaseLoader.genreNames.add(name);
				}
			}
		}

		if (c != null)
		{
			c.close();
		}

		//delete database entries that weren't synced
		pruneGenresNotSynced();
	}


	/**
	 * Deletes cached genres absent from DatabaseLoader.genreNames. This class only appends to that
	 * list, so the result depends on how other code fills or clears it.
	 */
	static void pruneGenresNotFound()
	{
		String[] projection_genres = {MediaStore.Audio.Genres.NAME};
		Cursor c;
		c = DatabaseLoader.resolver.query(genresUri, projection_genres, null, null, null);

		if (c != null)
		{
			while (c.moveToNext())
			{
				String genre = c.getString(0);
				if (!DatabaseLoader.genreNames.contains(genre))
				{
					DatabaseLoader.resolver.delete(genresUri, MediaStore.Audio.Genres.NAME + "= ?", new String[]{genre});
				}
			}
		}

		if (c != null)
		{
			c.close();
		}
	}


	private static void pruneGenresNotSynced()
	{
		String[] projection_genres = {MediaStore.Audio.Genres.NAME};
		Cursor c;
		c = DatabaseLoader.resolver.query(genresUri, projection_genres, null, null, null);

		if (c != null)
		{
			while (c.moveToNext())
			{
				String genre = c.getString(0);
				if (!genreNames.contains(genre))
				{
					DatabaseLoader.resolver.delete(genresUri, MediaStore.Audio.Genres.NAME + "= ?", new String[]{genre});
				}
			}
		}

		if (c != null)
		{
			c.close();
		}
	}

	/**
	 * Records the name first, then looks for an existing row with that name and either updates it
	 * or inserts a new one. If the query returns null, neither step happens, but the name stays
	 * recorded.
	 */
	private static void upsertGenre(ContentValues genreValues, String name)
	{
		genreNames.add(name);

		String[] projection = {MediaStore.Audio.Genres.NAME};
		// The update below reuses this clause, so it targets the same rows the query found.
		String where = MediaStore.Audio.Genres.NAME + "=" + PathUtils.escape(name);
		Cursor c = DatabaseLoader.resolver.query(genresUri, projection, where, null, null);

		if (c != null)
		{
			if (c.moveToNext())
			{
				//genre already in database (update data)
				DatabaseLoader.resolver.update(genresUri, genreValues, where, null);
			} else
			{
				//genre doesn't exist
				DatabaseLoader.resolver.insert(genresUri, genreValues);
			}
		}
		if (c != null)
		{
			c.close();
		}
	}
}
