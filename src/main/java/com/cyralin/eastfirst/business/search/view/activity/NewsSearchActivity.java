/*
 * Runs a paged keyword search and opens the chosen result. search splits the typed text into
 * keywords and resets paging and the adapter. requestPage then sends the keywords and the current
 * endKey to the search service, and each reply appends a page to NewsSearchAdapter and moves
 * endKey on. At most one request is in flight, held in request; it is cleared when a reply or
 * error arrives and cancelled by a new search or by onDestroy. openResult turns a row into a
 * TopNewsInfo and picks the matching detail screen.
 */
package com.cyralin.eastfirst.business.search.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.view.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.search.view.adapter.SearchListCallbacks;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * News search: the words typed are sent to the search service, the results are listed page by
 * page and a tapped result opens like a row of the feed.
 */
public class NewsSearchActivity extends Activity implements SearchListCallbacks.OnRetryListener {

    private static final String FROM = "search";

    private EditText inputView;
    private TextView emptyView;
    private NewsSearchAdapter adapter;
    /**
     * keywords and endKey together describe the current search; an endKey of "" means the next
     * request is for the first page.
     */
    private List<String> keywords = new ArrayList<>();
    private String endKey = "";
    private Subscription request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        inputView = (EditText) findViewById(R.id.et_search_input);
        emptyView = (TextView) findViewById(R.id.tv_search_empty);
        ListView listView = (ListView) findViewById(R.id.lv_search_result);
        adapter = new NewsSearchAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Rows whose item is null are ignored.
                if (item != null) {
                    openResult((NewsSearchInfo.NewsData) item, position);
                }
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.unsubscribe();
        }
    }

    private void search() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A request still running belongs to the old words, so it is cancelled and cleared here,
        // because requestPage skips while request is set.
        if (request != null) {
            request.unsubscribe();
            request = null;
        }
        // Runs of whitespace split the words: "  news   today " trims to "news   today" and
        // becomes [news, today], which is later joined back as "news today".
        keywords = new ArrayList<>(Arrays.asList(text.split("\\s+")));
        endKey = "";
        emptyView.setVisibility(View.GONE);
        adapter.reset(keywords);
        requestPage();
    }

    /** Asked by the footer while it shows the loading state, and by its retry. */
    @Override
    public void loadMore() {
        requestPage();
    }

    private void requestPage() {
        // The footer asks on every bind while loading: one request at a time.
        if (request != null) {
            return;
        }
        // Taken before the request is sent, so the empty view below reacts only to the first page
        // of a search.
        final boolean firstPage = TextUtils.isEmpty(endKey);
        Map<String, String> params = new HashMap<>();
        params.put("keywords", TextUtils.join(" ", keywords));
        params.put("startkey", endKey);
        request = ApiServiceFactory.create(ApiService.class)
                .request(ApiUrls.appSearchUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String body) {
                        // Cleared first so that the footer's next loadMore can send the following
                        // page.
                        request = null;
                        NewsSearchInfo info = new Gson().fromJson(body, NewsSearchInfo.class);
                        List<NewsSearchInfo.NewsData> page = info == null ? null : info.getData();
                        // An empty or missing page keeps endKey unchanged, so a further request
                        // repeats the same startkey.
                        if (page != null && !page.isEmpty()) {
                            endKey = info.getEndkey();
                        }
                        // A null page, such as Gson returns for an empty body, is passed to the
                        // adapter as it is.
                        adapter.addPage(page);
                        if (firstPage && adapter.getCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        request = null;
                        // After setError, a retry resends the same page, because endKey did not
                        // change.
                        adapter.setError();
                    }
                });
    }

    private void openResult(NewsSearchInfo.NewsData data, int position) {
        // The size of the image list is the image count, 0 when the list is null; isvideo counts
        // as video only when it is exactly "1".
        int images = data.getImgstr() == null ? 0 : data.getImgstr().size();
        int isVideo = "1".equals(data.getIsvideo()) ? 1 : 0;
        TopNewsInfo info = new TopNewsInfo(data.getDate(), 0, data.getImgstr(), data.getImgstr(), images, "",
                data.getSource(), "", data.getTitle(), data.getType(), data.getUrl(), 0, 0, 0, isVideo, "", "", 0);
        info.setIstuji(data.getIstuji());
        info.setPicnums(data.getPicnums());
        info.setSearchwords(TextUtils.join(" ", keywords));
        // The list position, as a string, is passed as the index to every screen, together with
        // the result's type and FROM.
        String index = String.valueOf(position);
        // The order decides overlapping flags: a row with isvideo "1" and issptopic 1 opens as
        // video, a topic wins over image news, and anything else opens as a plain news detail.
        if (isVideo == 1) {
            info.setVideo_link(data.getVideo_link());
            info.setVideoalltime(data.getVideoalltime());
            NewsNavigator.openVideoDetail(this, info, false, index, data.getType(), FROM, false);
        } else if (data.getIssptopic() == 1) {
            info.setIssptopic(1);
            NewsNavigator.openTopic(this, info, index, data.getType(), FROM);
        } else if (data.getIstuji() == 1) {
            NewsNavigator.openImageNewsWithInfo(this, info, index, data.getType(), FROM);
        } else {
            NewsNavigator.openNewsDetail(this, info, index, data.getType(), FROM);
        }
    }
}
