/*
 * Static predicates that test a Searchable track against filter input, leaving the actual text and
 * character matching to the track and its artist.
 */
package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.playlist.Searchable;

public class TrackMatcher
{
	public static boolean hasChar(Searchable track, char c)
	{
		if (track.getArtist().containsChar(c)) return true;
		return false;
	}
	
	public static boolean hasAnyString(Searchable track, String[] strings)
	{
		for (String s : strings) 
		{
			if (track.getArtist().matches(s)) return true;
		}
		
		return false;	
	}

	/**
	 * Only one criterion is tested, picked in order: a non-empty query decides alone, otherwise a
	 * non-empty genre contained in the track's genre, otherwise a positive year compared with
	 * getNumber; all empty gives false.
	 */
	public static boolean matchesRule(Searchable track, String query, int year, String genre)
	{
		// Zero doesnt match anything
		if (query.length()>0)
		{
			if (track.matches(query,true)) return true;
		}
		else if (genre.length()>0 && track.getGenre().contains(genre))
			return true;
		else if (year>0)
		{
			if (year==track.getNumber()) return true;
		}
		// Match is negative
		return false;
	}

}
