/*
 * Offers two home-screen widget sizes and either asks the launcher to pin the chosen widget or,
 * where pinning is unavailable, shows a four-page instruction pager. onViewCreated looks the views
 * up in initViews and then binds them, so every tap goes through the single onClick switch.
 * addWidget maps 1 to StandardWidget and any other value to BigWidget. Its fallback branch is the
 * only place the pager, indicator and the Next and Got it buttons are looked up and wired, so
 * those fields stay null until it has run once. A page-change listener swaps Next for Got it on
 * the last page.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.widgets.BigWidget;
import com.pelnotra.xiaomi.widgets.StandardWidget;
import com.viewpagerindicator.CirclePageIndicator;

public class AddWidgetFragment extends BaseFragment implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView smallWidgetButton;
    private ImageView bigWidgetButton;
    /**
     * Holds the instruction pager. initViews hides it, the fallback path of addWidget shows it,
     * and Got it hides it again.
     */
    private View pagerLayout;
    /**
     * Assigned only in the fallback branch of addWidget, together with the indicator, adapter and
     * the two pager buttons below.
     */
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private TextView smallSizeLabel;
    private TextView bigSizeLabel;

    private View parentView;
    private WidgetPagerAdapter pagerAdapter;

    private TextView nextButton;
    private TextView gotItButton;

    /**
     * Must run after initViews, because it uses the fields assigned there. The Next and Got it
     * buttons get this listener later, inside addWidget.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        smallWidgetButton.setOnClickListener(this);
        bigWidgetButton.setOnClickListener(this);
        pagerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHideAddWidget:
                activity.onBackPressed();
                break;
            case R.id.imgWidgetBig:
                // The value 2 selects BigWidget. addWidget treats every value other than 1 this
                // way.
                addWidget(2);
                break;

            case R.id.imgWidgetSmall:
                addWidget(1);
                break;

            // Hides the pager and puts Next back, so the buttons start in the first-page state the
            // next time the pager is shown.
            case R.id.tvGotItWidget:
                pagerLayout.setVisibility(View.GONE);

                nextButton.setVisibility(View.VISIBLE);
                gotItButton.setVisibility(View.GONE);
                break;

            case R.id.tvNextWidget:
                // Only reachable while Next is visible, and the page listener hides Next on the
                // last page, so this normally advances from page 0, 1 or 2.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;

            default: break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_widget, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        parentView = view.findViewById(R.id.parentAddWidget);

        closeButton = view.findViewById(R.id.imgHideAddWidget);
        smallWidgetButton = view.findViewById(R.id.imgWidgetSmall);
        bigWidgetButton = view.findViewById(R.id.imgWidgetBig);
        pagerLayout = view.findViewById(R.id.layoutViewPager);
        smallSizeLabel = view.findViewById(R.id.tvSizeWidgetSmall);
        bigSizeLabel = view.findViewById(R.id.tvSizeWidgetBig);

        // The manual instructions stay hidden until pinning turns out to be unsupported.
        pagerLayout.setVisibility(View.GONE);

        // Builds labels such as the app name followed by " 4x1" for the small widget and " 4x4"
        // for the big one.
        smallSizeLabel.setText(activity.getString(R.string.app_name) + " 4x1");
        bigSizeLabel.setText(activity.getString(R.string.app_name) + " 4x4");
    }

    private void addWidget(int size) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        // requestPinAppWidget exists only from API 26 (O), and even there the launcher may decline
        // support, so both checks guard the pin request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName component = size == 1
                    ? new ComponentName(requireActivity(), StandardWidget.class)
                    : new ComponentName(requireActivity(), BigWidget.class);

            // Passes an empty extras bundle and no success callback, so the fragment is not told
            // whether the user accepted the pin.
            AppWidgetManager.getInstance(activity).requestPinAppWidget(component, new Bundle(), null);

        } else {
            // Pinning not supported: show the manual instructions pager
            pagerLayout.requestLayout();
            viewPager = parentView.findViewById(R.id.viewpagerWidget);
            pageIndicator = parentView.findViewById(R.id.circle_page_indicator_widget);
            // Uses the child fragment manager because the pages are fragments nested inside this
            // one.
            pagerAdapter = new WidgetPagerAdapter(getChildFragmentManager());

            nextButton = parentView.findViewById(R.id.tvNextWidget);
            gotItButton = parentView.findViewById(R.id.tvGotItWidget);

            viewPager.setAdapter(pagerAdapter);
            // The indicator takes its dot count from the pager's adapter, so it must be attached
            // after setAdapter.
            pageIndicator.setViewPager(viewPager);

            pagerLayout.setVisibility(View.VISIBLE);

            nextButton.setOnClickListener(this);
            gotItButton.setOnClickListener(this);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Index 3 is the last page, because getCount returns 4.
                    if (position == 3) {
                        nextButton.setVisibility(View.GONE);
                        gotItButton.setVisibility(View.VISIBLE);
                        
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        gotItButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Supplies the four instruction pages, each a PagerWidgetFragment built with its own page
     * index.
     */
    private class WidgetPagerAdapter extends FragmentPagerAdapter {

        WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must stay in step with the last-page check in onPageSelected.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PagerWidgetFragment.newInstance(0);
                case 1:
                    return PagerWidgetFragment.newInstance(1);

                case 2:
                    return PagerWidgetFragment.newInstance(2);

                case 3:
                    return PagerWidgetFragment.newInstance(3);

                default:
                    // ViewPager asks only for positions below getCount, so this branch is not
                    // reached with a count of 4.
                    return null;
            }
        }

    }

}
