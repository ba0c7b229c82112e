// Stand-in for the banner library (com.youth.banner): a ViewPager of images with an optional dot
// indicator, auto play, a page animation and a click listener.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /** Style 1 shows a dot per image; 0, the only other style the app uses, shows none. */
    private static final int STYLE_CIRCLE_INDICATOR = 1;
    /** Indicator gravities as the app passes them: 5 left, 6 center, 7 right. */
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_RIGHT = 7;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private int mBannerStyle = STYLE_CIRCLE_INDICATOR;
    private int mIndicatorGravity = Gravity.CENTER_HORIZONTAL;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private OnBannerListener mListener;
    private boolean mStarted;

    /**
     * Auto play keeps running while the pager is touched, whereas the library's banner stops it on
     * touch down and restarts it on release.
     */
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mImages.size();
            if (count > 1) {
                // From the last page this scrolls back across the pages to the first, whereas the
                // library's banner loops on to the first page seamlessly.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        int pad = dp(8);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
    }

    public void setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            mViewPager.setPageTransformer(false, null);
        }
    }

    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setIndicatorGravity(int gravity) {
        if (gravity == INDICATOR_LEFT) {
            mIndicatorGravity = Gravity.LEFT;
        } else if (gravity == INDICATOR_RIGHT) {
            mIndicatorGravity = Gravity.RIGHT;
        } else {
            mIndicatorGravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    /** Read at click time, so it may be set before or after start(). */
    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    /** Builds one page per image with the settings made so far and shows the first. */
    public void start() {
        mHandler.removeCallbacks(mAutoPlayTask);
        final List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(i), page);
            }
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            pages.add(page);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mIndicator.removeAllViews();
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | mIndicatorGravity;
        mIndicator.setVisibility(mBannerStyle == STYLE_CIRCLE_INDICATOR && pages.size() > 1 ? VISIBLE : GONE);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mIndicator.addView(dot, params);
        }
        mIndicator.requestLayout();
        updateIndicator(0);

        mStarted = true;
        if (mAutoPlay) {
            mHandler.postDelayed(mAutoPlayTask, mDelayTime);
        }
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : 0x88FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted && mAutoPlay) {
            mHandler.removeCallbacks(mAutoPlayTask);
            mHandler.postDelayed(mAutoPlayTask, mDelayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
