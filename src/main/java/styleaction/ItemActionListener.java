package styleaction;

import app.reader.style.CustomStyleSummary;

/**
 * Told of an action on a reading style or theme of the menu (its action code says which).
 */
public interface ItemActionListener {
    void onAction(CustomStyleSummary style, int action);
}
