/*
 * Reusable custom layout contract that accepts an item click listener and receives item clicks
 * through onItemClick.
 */
package android.studio.view;

import android.view.View;

/**
 * 可重用的自定义布局接口
 *
 */
public interface ICustomLayout extends ICustomView {
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener);

    public void onItemClick(View view);
}
