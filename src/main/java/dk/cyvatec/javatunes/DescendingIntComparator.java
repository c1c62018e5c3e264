package dk.cyvatec.javatunes;

import java.util.Comparator;

class DescendingIntComparator implements Comparator
{
	/**
	 * From highst to lowest
	 * @param i1 Int to be compared
	 * @param i2 Int to be compared
	 * @return i2 minus i1
	 */
	public int compareDescending(Integer i1, Integer i2) 
	{
		// Positive when i2 is larger, so larger values sort first: compare(3, 5) = 2. Null
		// arguments throw on unboxing.
		return i2-i1; 
	}

	@Override
	public int compare(Object a, Object b) 
	{
		return compareDescending((Integer) a, (Integer) b); 
	}
}
