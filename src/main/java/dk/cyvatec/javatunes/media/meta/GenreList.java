package dk.cyvatec.javatunes.media.meta;

import java.util.ArrayList;

import dk.cyvatec.util.StringUtils;

/** An ordered list of names, used for a track's artists and genres. */
public class GenreList extends ArrayList<String>
{
    public GenreList()
    {
    }

    public GenreList(GenreList other)
    {
        super(other);
    }

    /** Replaces the values with this one value. */
    public void setText(String text)
    {
        clear();
        add(text);
    }

    public String join(String separator)
    {
        return String.join(separator, this);
    }

    @Override
    public String toString()
    {
        return join(", ");
    }

    /** True when any value contains the key, ignoring case. */
    public boolean matches(String key)
    {
        for (String value : this)
        {
            if (StringUtils.indexOfIgnoreCase(value, key) != -1)
            {
                return true;
            }
        }
        return false;
    }

    /** Orders by the joined text, ignoring case. */
    public int compareTo(GenreList other)
    {
        return compareTo(other.toString());
    }

    public int compareTo(String text)
    {
        return toString().compareToIgnoreCase(text);
    }

    /** True when a value starts with this letter, ignoring case. */
    public boolean containsChar(char c)
    {
        String letter = String.valueOf(c);
        for (String value : this)
        {
            if (StringUtils.startsWith(value, letter))
            {
                return true;
            }
        }
        return false;
    }

    /** Adds the values not yet present. */
    public void addGenres(GenreList other)
    {
        for (String value : other)
        {
            if (!contains(value))
            {
                add(value);
            }
        }
    }
}
