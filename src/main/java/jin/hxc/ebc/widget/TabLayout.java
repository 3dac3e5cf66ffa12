/*
 * Bottom tab bar that builds one TextView per TabItem, with the icon above the label. Clicks are
 * reported with the TabItem stored in the clicked view's tag.
 */
package jin.hxc.ebc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 底部标签栏
 */
public class TabLayout extends LinearLayout implements View.OnClickListener {

    private OnTabClickListener mListener;

    public interface OnTabClickListener {
        void onTabClick(TabItem tabItem);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends tabs without clearing old ones, so calling it twice doubles the bar; the listener
     * must be non-null before any tab is clicked.
     */
    public void initData(ArrayList<TabItem> tabs, OnTabClickListener listener) {
        mListener = listener;
        for (TabItem tab : tabs) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, tab.imageResId, 0, 0);
            tabView.setText(tab.labelResId);
            tabView.setTag(tab);
            tabView.setOnClickListener(this);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside the range leaves no tab selected.
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        mListener.onTabClick((TabItem) v.getTag());
    }
}
