// Stand-in for the MagicIndicator library: the mark under the selected tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** Marks the given title (already laid out, or to be measured) as selected. */
    void onPageSelected(int position, View titleView);
}
