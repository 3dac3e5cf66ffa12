/*
 * Shows five swipeable full-screen guide images, with a row of dots underneath that marks the
 * current page. onCreate runs the steps in a fixed order. initViews finds the pager and the dot
 * row, and initData builds one dot and one page for each entry of images. bindViewData attaches
 * the adapter and a listener that moves the enabled dot. The last page uses its own layout, whose
 * button records that the guide has been seen and opens LoginActivity.
 */
package jin.hxc.ebc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jin.hxc.ebc.adapter.MultiViewPagerAdapter;
import jin.hxc.ebc.core.BaseActivity;
import jin.hxc.ebc.util.DensityUtils;
import jin.hxc.ebc.util.SPUtils;

/**
 * 版本引导页
 */
public class GuideActivity extends BaseActivity {

    private List<View> listPageViews;
    private List<ImageView> listDotViews;
    private ViewPager vpagerViews;
    private LinearLayout layoutTabs;
    /**
     * The order of this array sets the page order, and its length sets both the page count and the
     * dot count.
     */
    private int[] images = new int[]{R.drawable.guiding1, R.drawable.guiding2, R.drawable.guiding3, R.drawable.guiding4, R.drawable.guiding5};
    /**
     * Index of the single enabled dot. It starts at 0 to match the pager's first page.
     */
    private int dotCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag is applied only from API 19 (KITKAT) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_guide);
        // The order matters: initData adds dots to layoutTabs found by initViews, and bindViewData
        // hands over the page list that initData filled.
        initViews();
        initData();
        bindViewData();
    }

    /**
     * 初始化导航页控件
     */
    private void initViews() {
        vpagerViews = findViewById(R.id.vpager_images);
        layoutTabs = findViewById(R.id.layout_tabs);
    }

    /**
     * 初始化导航页数据
     */
    private void initData() {
        listPageViews = new ArrayList<View>();
        listDotViews = new ArrayList<ImageView>();

        for (int i = 0; i < images.length; i++) {
            ImageView imgvDot = CreateDotView();
            listDotViews.add(imgvDot);
            layoutTabs.addView(imgvDot);

            // Only the final index gets the layout with the enter button; every other page is a
            // plain center-cropped ImageView.
            if (i == images.length - 1) {//最后一个
                View lastPage = LayoutInflater.from(this).inflate(R.layout.item_guidelast, null);
                ImageView lastImg = lastPage.findViewById(R.id.imgvLastImg);
                lastImg.setImageResource(images[i]);
                Button btnEnter = lastPage.findViewById(R.id.btnEnter);
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing false under "first_open" makes LoginActivity skip this guide
                        // from now on, since it reads that key with a default of true.
                        SPUtils.putBoolean(GuideActivity.this,"first_open",false);
                        startActivity(new Intent(GuideActivity.this,LoginActivity.class));
                        // finish drops the guide from the back stack, so Back on the login screen
                        // does not return here.
                        finish();
                    }
                });
                listPageViews.add(lastPage);
            } else {
                ImageView imgvPage = new ImageView(this);
                imgvPage.setImageResource(images[i]);
                imgvPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listPageViews.add(imgvPage);
            }
        }
        // Every dot is created disabled, so this enables dot 0 to match the first page shown.
        listDotViews.get(dotCurrentIndex).setEnabled(true);
    }

    /**
     * 生成图片底下小点
     */
    private ImageView CreateDotView() {
        ImageView imgvDot = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp2px turns dp into pixels, so each dot is 10dp square with a 15dp gap on its right on
        // any screen density.
        params.width = DensityUtils.dp2px(this, 10);
        params.height = DensityUtils.dp2px(this, 10);
        params.rightMargin = DensityUtils.dp2px(this, 15);
        imgvDot.setLayoutParams(params);
        imgvDot.setImageResource(R.drawable.circle_selector);
        imgvDot.setEnabled(false);
        return imgvDot;
    }

    /**
     * 将数据加载到控件中
     */
    private void bindViewData() {
        vpagerViews.setAdapter(new MultiViewPagerAdapter(listPageViews));
        vpagerViews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDotPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 每滑动一张图改变点的位置
     */
    private void setDotPosition(int position) {
        // The old dot is disabled before the new one is enabled. Example: swiping from page 0 to
        // page 2 disables dot 0, sets dotCurrentIndex to 2 and enables dot 2.
        listDotViews.get(dotCurrentIndex).setEnabled(false);
        dotCurrentIndex = position;
        listDotViews.get(position).setEnabled(true);
    }


}
