/*
 * Static collection helpers: a symmetric difference of two lists treated as sets, and a varargs
 * builder for HashSet. The constructor throws, so the class serves only its static methods.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CollectionUtils2 {

	public CollectionUtils2() {
		throw new AssertionError();
	}

	/**
	 * 返回两个List的对称差。
	 * <p>
	 * 对称差，是两个集合的并除去两集合的交，即(A ∪ B) - (A ∩ B)
	 * <p>
	 * 将两个List当成集合看待
	 */
	public static <T> List<T> symmetricDifference(List<T> list1, List<T> list2) {
		// If either list is null or empty, the other list itself is returned, not a copy, with its
		// duplicates kept; if both are null, the result is null.
		if (list1 == null || list1.size() == 0) {
			return list2;
		}
		if (list2 == null || list2.size() == 0) {
			return list1;
		}
		List<T> differences = new ArrayList<T>();
		List<T> base, another;
		// Example: [1,2,3] and [2,4] put {1,2,3} in the map as 1. 4 is absent, so it is added; 2
		// is marked 2. Then 1 and 3 are added, giving [4,1,3]. Elements from the smaller list come
		// first in their own order, then base elements in HashMap iteration order.
		if (list1.size() < list2.size()) {
			base = list2;
			another = list1;
		} else {
			base = list1;
			another = list2;
		}
		Map<T, Integer> map = new HashMap<T, Integer>(base.size());
		for (T t : base) {
			map.put(t, 1);
		}
		for (T t : another) {
			if (null == map.get(t)) {
				differences.add(t);
			} else {
				map.put(t, 2);
			}
		}
		for (Map.Entry<T, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {
				differences.add(entry.getKey());
			}
		}
		return differences;
	}

	/**
	 * 扩展，新建HashSet。
	 */
	public static <E> HashSet<E> newHashSet(E... elements) {
		HashSet<E> set = new HashSet<E>(elements.length);
		Collections.addAll(set, elements);
		return set;
	}

}
