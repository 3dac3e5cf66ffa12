/*
 * Plain holder for one bottom tab: icon and label resource ids plus the BaseFragment class the tab
 * shows.
 */
package jin.hxc.ebc.widget;

import jin.hxc.ebc.core.BaseFragment;

/**
 * 底部标签：图标、文字和对应的页面
 */
public class TabItem {

    public int imageResId;
    public int labelResId;
    public Class<? extends BaseFragment> tagFragmentClz;

    public TabItem(int imageResId, int labelResId, Class<? extends BaseFragment> tagFragmentClz) {
        this.imageResId = imageResId;
        this.labelResId = labelResId;
        this.tagFragmentClz = tagFragmentClz;
    }
}
