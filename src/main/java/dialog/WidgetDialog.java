/*
 * Shows a paged guide of four widget tips, each an image page in a ViewPager with matching text
 * below it. onPageSelected keeps the dot indicators, the tip text and the enabled state of the
 * arrows in step with the current page. The arrow clicks move the pager one page and stop at
 * either end. The root frame keeps a fixed aspect ratio chosen by screen orientation and set again
 * on configuration changes.
 */
package dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseDialog;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;

import free.download.mp3.audio.music.R;

import helper.DialogHelper;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DensityUtil;
import util.ScreenUtil;
import util.TintUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout indicatorLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager pager;
    private SquareFrameLayout squareLayout;
    /**
     * Holds the tip text and images by index; onClick and onPageSelected use its size and entries.
     */
    private List<TipItem> tips;
    private TextView tipsText;

    /**
     * textRes goes to the text below the pager, and imageRes is shown on the page itself.
     */
    private class TipItem {

        private int textRes;
        private int imageRes;

        public TipItem(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

    private class TipsAdapter extends PagerAdapter {

        /**
         * A separate list from the dialog's tips; setTips copies entries into it.
         */
        private final List<TipItem> items = new ArrayList();

        TipsAdapter() {
        }

        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            viewGroup.removeView((View) obj);
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * The inflated page root must be an ImageView; it is added to the container and returned
         * as the page key, which isViewFromObject compares by identity.
         */
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            TipItem tipItem = this.items.get(position);
            View page = WidgetDialog.this.getLayoutInflater().inflate(R.layout.dialog_widget_item, viewGroup, false);
            ((ImageView) page).setImageResource(tipItem.imageRes);
            viewGroup.addView(page);
            return page;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public void setTips(List<TipItem> list) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before the view is built. Landscape and portrait each get their own fixed
     * ratio.
     */
    private void applySquare(Configuration configuration) {
        if (this.squareLayout != null) {
            this.squareLayout.setSquare(SquareHelper.create(0, ScreenUtil.isLandscape(configuration) ? 0.5625f : 1.56f));
        }
    }

    public boolean applyThemeTag(ThemeSkin theme, Object tag, View view) {
        if (!"dialogArrow".equals(tag)) {
            return super.applyThemeTag(theme, tag, view);
        }
        ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createEnabledTint(theme.getIconColor(), theme.getInactiveColor()));
        return true;
    }

    public void onClick(View view) {
        int id = view.getId();
        int targetItem;
        if (id != R.id.dialog_widget_left) {
            // Each target is checked against both ends, so on the last page (index 3 of 4) a right
            // tap gives 4 and does nothing.
            if (id != R.id.dialog_widget_right || (targetItem = this.pager.getCurrentItem() + 1) >= this.tips.size()) {
                return;
            }
        } else if ((targetItem = this.pager.getCurrentItem() - 1) < 0) {
            return;
        }
        this.pager.setCurrentItem(targetItem);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applySquare(configuration);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_widget, viewGroup, false);
        // The root of the inflated layout must be a SquareFrameLayout for this cast.
        this.squareLayout = (SquareFrameLayout) view;
        applySquare(this.activity.getResources().getConfiguration());
        this.tipsText = view.findViewById(R.id.tips);
        this.leftArrow = view.findViewById(R.id.dialog_widget_left);
        this.leftArrow.setOnClickListener(this);
        this.rightArrow = view.findViewById(R.id.dialog_widget_right);
        this.rightArrow.setOnClickListener(this);
        this.pager = view.findViewById(R.id.dialog_widget_pager);
        this.pager.addOnPageChangeListener(this);
        TipsAdapter tipsAdapter = new TipsAdapter();
        this.pager.setAdapter(tipsAdapter);
        this.tips = new ArrayList();
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        tipsAdapter.setTips(this.tips);
        this.indicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        // Each dot is 6 dp square; every dot after the first gets a 10 dp left margin.
        int size = DensityUtil.dp2px(this.activity, 6.0f);
        int margin = DensityUtil.dp2px(this.activity, 10.0f);
        for (int i = 0; i < this.tips.size(); i++) {
            AppCompatImageView dot = new AppCompatImageView(this.activity);
            dot.setImageResource(R.drawable.shape_indicator_circle);
            // The tint depends on the selected state, which onPageSelected switches on for one
            // dot.
            ImageViewCompat.setImageTintList(dot, TintUtil.createSelectedTint(ThemeManager.getInstance().getSkin().getActiveColor(), ThemeManager.getInstance().getSkin().getInactiveColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                layoutParams.leftMargin = margin;
            }
            this.indicatorLayout.addView(dot, layoutParams);
        }
        // Called directly so the dots, text and arrows match page 0 from the start instead of
        // waiting for a page change.
        onPageSelected(0);
        return view;
    }

    public void onDestroyView() {
        DialogHelper.onDialogDestroyed(this.activity);
        super.onDestroyView();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The dots must already be added and tips filled, since the position indexes both of them.
     */
    public void onPageSelected(int position) {
        for (int i = 0; i < this.indicatorLayout.getChildCount(); i++) {
            this.indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        this.tipsText.setText(this.tips.get(position).textRes);
        this.leftArrow.setEnabled(position > 0);
        // With four tips, the right arrow is enabled for positions 0 to 2 and the left arrow for 1
        // to 3.
        this.rightArrow.setEnabled(position < this.tips.size() - 1);
    }
}
