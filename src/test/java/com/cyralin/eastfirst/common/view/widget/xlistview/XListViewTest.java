package com.cyralin.eastfirst.common.view.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private int refreshes;
    private int loads;

    /** A refresh or a load runs once until the owner says it has ended. */
    @Test
    public void refreshAndLoadMoreAreNotRepeatedWhileRunning() {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.autoRefresh();
        list.autoRefresh();
        assertEquals(1, refreshes);
        list.stopRefresh();

        android.view.View footer = footer(list);
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);

        list.setPullLoadEnable(false);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }

    private static android.view.View footer(XListView list) {
        android.widget.HeaderViewListAdapter adapter = (android.widget.HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }
}
