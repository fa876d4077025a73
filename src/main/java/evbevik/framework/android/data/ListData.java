/*
 * Wraps a list of id-bearing items and edits it in place, matching items by id so that adding an
 * item whose id is already present replaces it rather than duplicating it. addAll and replaceAll
 * go through replace, and remove falls back to id matching when equals finds nothing.
 */
package evbevik.framework.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListData<T extends IData> implements Serializable {

    private static final long serialVersionUID = 1L;
    protected List<T> list;

    /**
     * A null list becomes an empty ArrayList; any other list is kept as is, so later changes
     * through either reference are seen by both.
     */
    public ListData(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public T getById(String id) {
        for (T data : list) {
            if (data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    public boolean remove(T t) {
        // Tries equals first, then removes the first item whose id matches, so a different
        // instance with the same id still removes the stored one.
        if (!list.remove(t)) {
            for (int i = 0; i < list.size(); i++) {
                T data = list.get(i);
                if (sameId(data, t)) {
                    list.remove(i);
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public void replaceAll(List<T> newData) {
        // Passing the held list itself is skipped, since clearing it first would leave nothing to
        // add back.
        if (newData != list) {
            list.clear();
            addAll(newData);
        }
    }

    public boolean replace(T t2) {
        for (int i = 0; i < list.size(); i++) {
            T data = list.get(i);
            if (sameId(data, t2)) {
                list.set(i, t2);
                return true;
            }
        }
        return false;
    }

    // null-safe comparison of the two items' ids by value
    private static boolean sameId(IData first, IData second) {
        String firstId = first.getId();
        String secondId = second.getId();
        return firstId == secondId || (firstId != null && firstId.equals(secondId));
    }

    public void insert(T newT) {
        list.add(0, newT);
    }

    public void addAll(List<T> list2) {
        if (list2 != list) {
            for (T t : list2) {
                if (!replace(t)) {
                    list.add(t);
                }
            }
        }
    }

    public int size() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public List<T> get() {
        return list;
    }
}
