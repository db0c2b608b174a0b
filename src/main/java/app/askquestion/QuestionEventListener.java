/*
 * Declares a listener contract whose item callbacks each carry an untyped Object payload,
 * alongside a positional range notification and a parameterless refresh.
 */
package app.askquestion;

public interface QuestionEventListener {
    void onItemDismissed(Object data);
    void onItemReset(Object data);
    void onItemUpdated(Object data);
    void onItemAdded(Object data);
    void onItemSelected(Object data);
    /**
     * Unlike the other callbacks, describes a span by start position and item count.
     */
    void onRangeChanged(int startPos, int itemCount);
    void onItemInserted(Object data);
    void onTransitionSet(Object data);
    void onItemShown(Object data);
    void onItemChanged(Object data);
    void onItemMoved(Object data);
    void onItemReplaced(Object data);
    void onItemRemoved(Object data);
    void onItemHidden(Object data);
    void onRefresh();
}
