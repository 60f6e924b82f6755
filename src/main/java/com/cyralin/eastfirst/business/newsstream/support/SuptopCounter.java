/*
 * Counts how many news items at the start of a list carry the suptop value "1001".
 */
package com.cyralin.eastfirst.business.newsstream.support;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

public class SuptopCounter {

    public static int countLeadingTopNews(List<NewsEntity> newsList) {
        int count = 0;
        if (newsList == null || newsList.isEmpty()) {
            return count;
        }
        int size = newsList.size();
        for (int i = 0; i < size; i++) {
            NewsEntity news = newsList.get(i);
            // Counting stops at the first null or unmarked item, so marked items after it are not
            // counted: suptop values "1001", "1001", "0", "1001" give 2.
            if (news == null || !"1001".equals(news.getSuptop())) break;
            count++;
        }
        return count;
    }
}
