/*
 * Small list and array helpers: element-wise list comparison, moving a string to the front of an
 * array, and swapping two list positions.
 */
package evbevik.jcommon.utils;

import java.util.ArrayList;
import java.util.List;

public class JCollectionUtils {

	public static boolean isSame(List<? extends Object> listA, List<? extends Object> listB) {
		boolean same = false;

		if (listA.size() == listB.size()) {
			for (int i = 0; i < listA.size(); i++) {
				if (!listA.get(i).equals(listB.get(i))) {
					return same;
				}
			}

			return true;
		}

		return same;
	}

	/**
	 * Puts str first and drops its other copies: ["b","a","c"] with "a" gives ["a","b","c"].
	 */
	public static String[] insert2Array(String[] arr, String str) {
		List<String> lst = new ArrayList<String>();
		lst.add(str);
		for (String s : arr) {
			if (!s.equals(str)) {
				lst.add(s);
			}
		}

		String[] ss = new String[lst.size()];
		return lst.toArray(ss);
	}

	/**
	 * 交换两个元素的位置
	 * @param list
	 * @param index0
	 * @param index2
	 */
	public static final void exchange(List<Object> list, int index0, int index2) {
		// Builds the swapped order in a copy, then refills the list while holding its monitor:
		// [x,y,z] with 0 and 2 becomes [z,y,x].
		if (index0 != index2) {
			synchronized (list) {
				List<Object> temp = new ArrayList<Object>();
				Object first = list.get(index0);
				Object second = list.get(index2);
				for (int i = 0; i < list.size(); i++) {
					if (i == index0) {
						temp.add(second);
					} else if (i == index2) {
						temp.add(first);
					} else {
						temp.add(list.get(i));
					}
				}
				list.clear();
				list.addAll(temp);
			}
		}
	}
}
