/*
 * Recomputes one genre's cached totals from MediaStore. It sums the DURATION of every member track
 * of the genre and counts them, then writes those totals to the genres cache row whose _id
 * matches, or deletes that row when nothing was counted. genreID must be numeric text, since
 * Long.parseLong throws NumberFormatException otherwise.
 */
package com.mivonia.music.player.io.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GenreStatsUpdater
{
	public static void updateGenreStats(ContentResolver resolver, String genreID)
	{
		Uri genresMemberUri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreID));

		Uri genresUri = DatabaseContentProvider.genresUri;

		String[] projection_genres = new String[]{MediaStore.Audio.Genres.Members.DURATION};

		// The ID is quoted because the cache table's _id column is TEXT.
		String where = MediaStore.Audio.Genres._ID + "='" + genreID + "'";


		//update the current total songs found in this genre
		Cursor c = resolver.query(genresMemberUri, projection_genres, null, null, null);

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


		// A null cursor also leaves count at 0, so a failed member query removes the cached row.
		// For example, members of 120000 ms and 90000 ms give duration 210000 and quantity 2.
		if (count > 0)
		{
			ContentValues genreValues = new ContentValues();

			genreValues.put(MediaStore.Audio.Genres.Members.DURATION, duration);
			genreValues.put("quantity", count); //Num tracks

			resolver.update(genresUri, genreValues, where, null);
		} else
		{
			resolver.delete(genresUri, where, null);
		}
	}
}
