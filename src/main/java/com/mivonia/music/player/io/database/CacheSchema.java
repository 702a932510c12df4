/*
 * Maps each of the six cache content URIs (artists, albums, songs, folders, genres, playlists) to
 * its SQLite table, its label column and its CREATE TABLE statement. All three methods compare the
 * given URI with equals against the same DatabaseContentProvider constants and return null for any
 * other URI, so callers must be ready for null. Every table but songs carries duration and
 * quantity columns, which the sync and stats classes fill with summed track durations and track
 * counts.
 */
package com.mivonia.music.player.io.database;

import android.net.Uri;

public class CacheSchema
{

	/**
	 * Gives the column that holds each row's label: songs use "title", while genres and playlists
	 * share "name".
	 */
	public static String columnForUri(Uri uri)
	{

		String column;

		if (uri.equals(DatabaseContentProvider.artistsUri))
		{
			column = "artist";
		} else if (uri.equals(DatabaseContentProvider.albumsUri))
		{
			column = "album";
		} else if (uri.equals(DatabaseContentProvider.songsUri))
		{
			column = "title";
		} else if (uri.equals(DatabaseContentProvider.foldersUri))
		{
			column = "folder";
		} else if (uri.equals(DatabaseContentProvider.genresUri) || uri.equals(DatabaseContentProvider.playlistsUri))
		{
			column = "name";
		} else
		{
			column = null;
		}
		return column;
	}


	/**
	 * Table names here match the ones created in createTableSql, one table per URI.
	 */
	public static String tableForUri(Uri uri)
	{
		String table;

		if (uri.equals(DatabaseContentProvider.artistsUri))
		{
			table = "artists";
		} else if (uri.equals(DatabaseContentProvider.albumsUri))
		{
			table = "albums";
		} else if (uri.equals(DatabaseContentProvider.songsUri))
		{
			table = "songs";
		} else if (uri.equals(DatabaseContentProvider.foldersUri))
		{
			table = "folders";
		} else if (uri.equals(DatabaseContentProvider.genresUri))
		{
			table = "genres";
		} else if (uri.equals(DatabaseContentProvider.playlistsUri))
		{
			table = "playlists";
		} else
		{
			table = null;
		}

		return table;
	}


	/**
	 * Only songs has an INTEGER _id, and the others store _id as TEXT. IF NOT EXISTS lets this
	 * statement run again without touching existing rows or data.
	 */
	public static String createTableSql(Uri uri)
	{
		String q;
		if (uri.equals(DatabaseContentProvider.artistsUri))
		{
			q = "CREATE TABLE IF NOT EXISTS artists (_id TEXT,duration INTEGER,quantity INTEGER,artist TEXT);";
		} else if (uri.equals(DatabaseContentProvider.albumsUri))
		{
			q = "CREATE TABLE IF NOT EXISTS albums (_id TEXT,duration INTEGER,quantity INTEGER,album TEXT,album_id TEXT);";
		} else if (uri.equals(DatabaseContentProvider.songsUri))
		{
			q = "CREATE TABLE IF NOT EXISTS songs (_id INTEGER,duration INTEGER,album TEXT,artist TEXT,_data TEXT,title TEXT,folder TEXT);";
		} else if (uri.equals(DatabaseContentProvider.foldersUri))
		{
			q = "CREATE TABLE IF NOT EXISTS folders (_id TEXT,duration INTEGER,quantity INTEGER,folder TEXT,AlbumArt TEXT,artist TEXT);";
		} else if (uri.equals(DatabaseContentProvider.genresUri))
		{
			q = "CREATE TABLE IF NOT EXISTS genres (_id TEXT,duration INTEGER,quantity INTEGER,name TEXT);";
		} else if (uri.equals(DatabaseContentProvider.playlistsUri))
		{
			q = "CREATE TABLE IF NOT EXISTS playlists (_id TEXT,duration INTEGER,quantity INTEGER,name TEXT);";
		} else
		{
			// An unknown URI yields null here as well, the same as in the two lookups above.
			return null;
		}

		return q;
	}
}
