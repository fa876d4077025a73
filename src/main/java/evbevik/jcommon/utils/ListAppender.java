/*
 * Wraps a caller's list so that appends can be chained. The list is stored as passed.
 */
package evbevik.jcommon.utils;

import java.util.List;

public class ListAppender<T> {
	private List<T> list;

	public ListAppender(List<T> list) {
		this.list = list;
	}
	public ListAppender<T> append(T item){
		this.list.add(item);
		return this;
	}
	public List<T> getList(){
		return this.list;
	}
}
