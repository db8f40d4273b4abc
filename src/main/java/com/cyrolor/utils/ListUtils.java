package com.cyrolor.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * list operation utils
 * 
 *
 * @param <T>
 */
public class ListUtils<T> {

	/**
	 * remove duplicate item from a list, order kept.
	 * 
	 * @param data
	 * @return
	 */
	public List<?> removeDuplicateWithOrder(List<T> data) {

		List<T> result = new ArrayList<T>();

		for (T t : data) {

			// frequency scans the whole result for each item, so this is O(n^2); equals decides
			// duplicates, null included, and the first occurrence wins.
			if (Collections.frequency(result, t) < 1) {

				result.add(t);
			}
		}

		return result;
	}

	/**
	 * concat two array that have same kind of elements
	 * 
	 * @param a
	 *            source array
	 * @param b
	 *            source array
	 * @return result array
	 */
	public static <T> T[] concat(T[] a, T[] b) {
		// With a null side the other array itself is returned, not a copy; both null gives null.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		// copyOf keeps a's runtime component type, so b's elements must fit it or arraycopy throws
		// ArrayStoreException.
		T[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
	public static boolean isEmpty(List data) {
		
		return data == null || data.size() == 0;
	}
	
	public static <T> boolean isEmpty(T[] datas) {

		return datas == null || datas.length == 0;
	}
}
