/*
 * Adds item selection and click forwarding on top of SimpleBaseAdapter. Selection is a list of
 * items compared with equals, not a set of positions, so a checked state follows the item. It only
 * changes while choice mode is enabled. Each row bound in getView gets fresh listeners for its
 * position. A long click checks that row before the external long-click listener runs, so
 * long-pressing selects only after setCheckedEnabled(true). Each change that takes effect calls
 * notifyDataSetChanged so rows can redraw their checked state.
 */
package android.studio.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceAdapter<T> extends SimpleBaseAdapter<T> {
    public final static int CHOICE_MODE_SINGLE = 1;
    public final static int CHOICE_MODE_MULTIPLE = 2;

    /**
     * Defaults to multiple; any value other than CHOICE_MODE_SINGLE behaves as multiple.
     */
    private int mChoiceMode = CHOICE_MODE_MULTIPLE;
    /**
     * Off by default, so setItemChecked and setItemCheckedAll do nothing until
     * setCheckedEnabled(true).
     */
    private boolean choiceEnabled = false;

    private List<T> selectedItems = new ArrayList<T>();

    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public ChoiceAdapter(Context context) {
        super(context);
    }

    public ChoiceAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public void setChoiceMode(int choiceMode) {
        this.mChoiceMode = choiceMode;
    }

    /**
     * 设置是否开启选中模式，false将移除所有选中项
     */
    public void setCheckedEnabled(boolean enabled) {
        choiceEnabled = enabled;
        if (!choiceEnabled) {
            removeItemCheckedAll();
        }
    }

    public boolean isCheckedEnabled() {
        return choiceEnabled;
    }

    public int getCheckedItemCount() {
        return selectedItems.size();
    }

    /**
     * 获得已被选中的所有项
     */
    public List<T> getItemCheckedAll() {
        // Returns the internal list itself, so a caller's edits change the selection without
        // triggering a redraw.
        return selectedItems;
    }

    public T getItemCheckedFirst() {
        return selectedItems.isEmpty() ? null : selectedItems.get(0);
    }

    public void toggleItemChecked(int position) {
        setItemChecked(position, !isItemChecked(position));
    }

    public boolean isItemChecked(int position) {
        return isItemChecked(getItem(position));
    }

    public boolean isItemChecked(T t) {
        // Compares with equals, so two equal items share one checked state; each lookup scans the
        // whole selection.
        for (T _t : selectedItems) {
            if (_t.equals(t)) {
                return true;
            }
        }

        return false;
    }

    public void setItemChecked(int position, boolean checked) {
        setItemChecked(getItem(position), checked);
    }

    /**
     * Does nothing while choice mode is disabled. Removing first keeps each item in the list at
     * most once; in single choice mode a check also clears the others.
     */
    public void setItemChecked(T t, boolean checked) {
        if (choiceEnabled) {
            removeItemChecked(t);
            if (checked) {
                if (mChoiceMode == CHOICE_MODE_SINGLE) {
                    selectedItems.clear();
                }
                selectedItems.add(t);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置视图中所有item的选中状态
     *
     * @param checked true全选
     */
    public void setItemCheckedAll(boolean checked) {
        if (choiceEnabled) {
            // Clears first and then rechecks every data item, and each of those calls also
            // notifies. With 3 items, a full select notifies 4 times. In single mode only the last
            // data item stays checked.
            selectedItems.clear();
            if (checked) {
                for (T t : getData()) {
                    setItemChecked(t, true);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeItemChecked(int position) {
        removeItemChecked(getItem(position));
    }

    public void removeItemChecked(T t) {
        // The guard means an unchecked item causes no redraw; remove drops the first equal
        // element.
        if (isItemChecked(t)) {
            selectedItems.remove(t);
            notifyDataSetChanged();
        }
    }

    public void removeItemCheckedAll() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    //Click listeners.

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener;
    }

    //View.

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are reattached on every bind because a recycled row still carries the
        // listeners of its previous position.
        convertView = super.getView(position, convertView, parent);
        if (convertView != null) {
            convertView.setOnClickListener(itemClickListener(position));
            convertView.setOnLongClickListener(itemLongClickListener(position));
        }
        return convertView;
    }

    private View.OnClickListener itemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The AdapterView argument is passed as null, so listeners get the row only
                    // through view, position and id.
                    itemClickListener.onItemClick(null, v, position, getItemId(position));
                }
            }
        };
    }

    private View.OnLongClickListener itemLongClickListener(final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Checks the row before forwarding; this has no effect while choice mode is off.
                // Without a listener it returns false, so the long click is not consumed.
                setItemChecked(position, true);
                if (itemLongClickListener != null) {
                    return itemLongClickListener.onItemLongClick(null, v, position, getItemId(position));
                }
                return false;
            }
        };
    }
}
