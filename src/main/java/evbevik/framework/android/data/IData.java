/*
 * Contract for items that expose a string id used to identify them.
 */
package evbevik.framework.android.data;

public interface IData {
    String getId();
}
