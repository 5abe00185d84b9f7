/*
 * Converts between maps holding one value per String key and maps holding a list of values per
 * key, and rebuilds maps with their keys case-folded. Every method returns null for a null input
 * map and otherwise fills a new HashMap, leaving the input map untouched.
 */
package com.sq.api.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataUtils
{
	/**
	 * Keeps the first element of each list; keys whose list is null or empty are dropped, so
	 * {"a":[1,2],"b":[]} becomes {"a":1}.
	 */
	public static <T> Map<String, T> toFirstSingleMap(Map<String, List<T>> multiMap)
	{
		if(multiMap == null)
		{
			return null;
		}

		Map<String, T> singleMap = new HashMap<>(multiMap.size());

		for(Map.Entry<String, List<T>> entry : multiMap.entrySet())
		{
			String key = entry.getKey();
			List<T> valueList = entry.getValue();

			if(valueList != null && !valueList.isEmpty())
			{
				singleMap.put(key, valueList.get(0));
			}
		}
		return singleMap;
	}

	public static <T> Map<String, T> toLastSingleMap(Map<String, List<T>> multiMap)
	{
		if(multiMap == null)
		{
			return null;
		}

		Map<String, T> singleMap = new HashMap<>(multiMap.size());

		for(Map.Entry<String, List<T>> entry : multiMap.entrySet())
		{
			String key = entry.getKey();
			List<T> valueList = entry.getValue();

			if(valueList != null && !valueList.isEmpty())
			{
				// Both branches pick the last element, so {"a":[1,2,3]} gives a mapped to 3; null
				// or empty lists are skipped as in toFirstSingleMap.
				if(valueList.size() == 1)
				{
					singleMap.put(key, valueList.get(0));
				}
				else
				{
					singleMap.put(key, valueList.get(valueList.size() - 1));
				}
			}
		}
		return singleMap;
	}

	public static <T> Map<String, T> toLowerKeyMap(Map<String, T> map)
	{
		if(map == null)
		{
			return null;
		}
		Map<String, T> result = new HashMap<>(map.size());
		for(Map.Entry<String, T> entry : map.entrySet())
		{
			String key = entry.getKey();
			if(key != null)
			{
				// Locale.ROOT keeps case folding independent of the device locale. Null keys are
				// dropped, and keys that fold to the same string collapse into one entry, with the
				// one iterated last winning.
				result.put(key.toLowerCase(Locale.ROOT), entry.getValue());
			}
		}
		return result;
	}

	public static <T> Map<String, List<T>> toMultiMap(Map<String, T> singleMap)
	{
		if(singleMap == null)
		{
			return null;
		}

		Map<String, List<T>> multiMap = new HashMap<>();
		for(Map.Entry<String, T> entry : singleMap.entrySet())
		{
			// Each value gets its own mutable single-element list; a null value becomes a list
			// holding null.
			List<T> valueList = new ArrayList<>();
			valueList.add(entry.getValue());

			multiMap.put(entry.getKey(), valueList);
		}
		return multiMap;
	}

	public static <T> Map<String, T> toUpperKeyMap(Map<String, T> map)
	{
		if(map == null)
		{
			return null;
		}
		Map<String, T> result = new HashMap<>(map.size());
		for(Map.Entry<String, T> entry : map.entrySet())
		{
			String key = entry.getKey();
			if(key != null)
			{
				result.put(key.toUpperCase(Locale.ROOT), entry.getValue());
			}
		}
		return result;
	}
}
