/*
 * Static helpers for splitting lists into fixed-size chunks, indexing a collection by a computed
 * key, and filtering or searching collections and arrays with a predicate. Most of them treat a
 * null collection or array as empty and return an empty map, false, null or -1 rather than
 * throwing. The find methods share findElementPair, which reports the first match together with
 * its position. findElementIndex and findElement each return one half of that pair.
 */
package com.sq.cloudui.pub;

import android.util.Pair;

import androidx.arch.core.util.Function;
import androidx.core.util.Predicate;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T[]> split2ArrayList(List<T> srcList, int maxLengthPerItem, Class<T> tType){
        List<T[]> splitList = new ArrayList<>();
        for(int i = 0; i < srcList.size(); i += maxLengthPerItem){
            final int j = i+maxLengthPerItem;
            List<T> subList = srcList.subList(i, Math.min (j, srcList.size()));
            // T is erased at runtime, so the element class has to be passed in for
            // Array.newInstance.
            T[] tArr = (T[])Array.newInstance(tType, maxLengthPerItem);
            for (int k = 0; k < subList.size(); k++){
                tArr[k] = subList.get(k);
            }
            splitList.add(tArr);
        }

        return splitList;
    }

    public static <T> List<List<T>> splitList(List<T> srcList, int maxLengthPerItem){
        List<List<T>> result = new ArrayList<>() ;
        for(int i = 0; i < srcList.size(); i += maxLengthPerItem){
            final int j = i + maxLengthPerItem;
            // Each subList view is copied into its own ArrayList, so chunks stay usable if srcList
            // changes later; five items with size 2 give chunk sizes 2, 2, 1.
            result.add(new ArrayList<>(srcList.subList(i, Math.min (j, srcList.size()))));
        }

        return result;
    }

    public static <K, E> Map<K, E> transfer2Map(Collection<E> srcList, Function<E, K> keyFunction){
        Map<K, E> result = new LinkedHashMap<>();
        if (srcList == null){
            return result;
        }
        for (E item : srcList){
            // A duplicate key keeps the later item, placed where that key first appeared.
            result.put(keyFunction.apply(item), item);
        }
        return result;
    }

    public static <T> List<T> filterList(Collection<T> srcList, Predicate<T> filter){
        if (srcList == null){
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        Iterator<T> iterator = srcList.iterator();
        while (iterator.hasNext()){
            T t = iterator.next();
            // Matching elements keep their iteration order in the result.
            if (filter.test(t)){
                result.add(t);
            }
        }
        return result;
    }

    public static <T> boolean hasElement(Collection<T> list, Predicate<T> filter){
        if (list == null){
            return false;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()){
            T next = iterator.next();
            // Stops at the first match, so the predicate is not called on later elements.
            if (filter.test(next)){
                return true;
            }
        }
        return false;
    }

    public static <T> boolean hasElement(T[] list, Predicate<T> filter){
        if (list == null){
            return false;
        }
        for (T t : list){
            if (filter.test(t)){
                return true;
            }
        }
        return false;
    }

    public static <T> int findElementIndex(Collection<T> list, Predicate<T> filter){
        Pair<Integer, T> pair = findElementPair(list, filter);
        // -1 covers both a null collection and no match.
        return pair != null ? pair.first : -1;
    }

    public static <T> Pair<Integer, T> findElementPair(Collection<T> list, Predicate<T> filter){
        if (list == null){
            return null;
        }
        int index = 0;
        // The index counts iteration order, which for a collection that is not a List is whatever
        // its iterator yields.
        for (T item : list){
            if (filter.test(item)){
                return new Pair<Integer, T>(index, item);
            }
            index++;
        }
        return null;
    }

    public static <T> T findElement(Collection<T> list, Predicate<T> filter){
        Pair<Integer, T> pair = findElementPair(list, filter);
        return pair != null ? pair.second : null;
    }

    public static <T> T findElement(T[] list, Predicate<T> filter){
        Pair<Integer, T> pair = findElementPair(list, filter);
        return pair != null ? pair.second : null;
    }

    public static <T> Pair<Integer, T> findElementPair(T[] list, Predicate<T> filter){
        if (list == null){
            return null;
        }
        // Returns the lowest matching index; null elements are passed to the predicate like any
        // other.
        for (int i = 0; i < list.length; i++){
            T t = list[i];
            if (filter.test(t)){
                return new Pair<Integer, T>(i, t);
            }
        }
        return null;
    }

    public static <T> boolean contains(List<T> list, Object ele){
        return list != null && list.contains(ele);
    }

    public static <T> boolean contains(T[] array, Object ele){
        // Matching follows contains on the list that ImmutableListUtil.toUnmodifiableList builds
        // from the array.
        return array != null && ImmutableListUtil.toUnmodifiableList(array).contains(ele);
    }

    public static <T> boolean isEmpty(T[] array){
        return array == null || array.length == 0;
    }

    public static <T> boolean isEmpty(Collection<T> array){
        return array == null || array.isEmpty();
    }
}
