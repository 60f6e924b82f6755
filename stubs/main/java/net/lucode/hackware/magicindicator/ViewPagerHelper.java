// Stand-in for the MagicIndicator library's ViewPagerHelper: binds the indicator to a pager.
// The support library's ViewPager (r7) takes one page listener only, so the indicator and the
// caller's listener share one.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager viewPager,
                            final ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
