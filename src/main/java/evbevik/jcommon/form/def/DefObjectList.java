/*
 * Named, ordered list of named definitions, looked up by index or by name regardless of case.
 */
package evbevik.jcommon.form.def;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 定义对象列表
 *
 */
public class DefObjectList<E extends NamedDefObject> extends NamedDefObject{
	protected List<E> list = new ArrayList<E>();
	
	public List<E> getList(){
		// Returns the live list, so changes made through it change this definition.
		return this.list;
	}

	public void add(DefObjectList<E> def) {
		// Appends the other list's items by reference; both lists then hold the same item objects.
		this.list.addAll(def.list);
	}
	
	public void add(E def) {
		this.list.add(def);
	}
	
	public E getItem(int index){
		return this.list.get(index);
	}
	
	public E getItem(String name){
		Iterator<E> iterator = this.list.iterator();
		while(iterator.hasNext()){
			E def = iterator.next();
			// The first match wins when names repeat; a null name throws, and items with a null
			// name never match.
			if(name.equalsIgnoreCase(def.getName())){
				return def;
			}
		}
		return null;
	}
	
	public int getItemCount() {
		return this.list.size();
	}

	public boolean contain(E def) {
		return this.list.contains(def);
	}

	public int indexOf(E def){
		return this.list.indexOf(def);
	}

}
