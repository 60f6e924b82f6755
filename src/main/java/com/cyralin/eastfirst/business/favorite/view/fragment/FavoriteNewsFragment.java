/*
 * Lists stored favourites of one kind, articles by default, with subclasses choosing another
 * through getKind, and handles their edit mode. The presenter loads the list and calls back
 * showNewsFavorites. Messages from the shared NotifyObservable switch edit mode (code 162) or
 * reload (code -10), and the fragment posts code 163 to the same observable. Rows join the chosen
 * list only while editing, and the delete button toggles each chosen favourite through
 * FavoritesManager, reloading as each toggle completes.
 */
package com.cyralin.eastfirst.business.favorite.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.favorite.FavoriteContract;
import com.cyralin.eastfirst.business.favorite.presenter.FavoritePresenter;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.eastfirst.utils.support.FavoritesManager;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The favourite articles. The screen's edit button (code 162) turns on choosing rows; the delete
 * button removes the chosen favourites. When the tab shows, or edit mode ends, it tells the
 * screen (code 163, true = offer "edit" again).
 */
public class FavoriteNewsFragment extends Fragment implements FavoriteContract.FavoriteView, Observer {

    private View rootView;
    private TextView emptyText;
    private ListView listView;
    private Button deleteButton;
    private FavoritePresenter presenter;
    /**
     * All rows shown, in presenter order; ItemAdapter reads this list directly.
     */
    private final List<FavoritesItem> items = new ArrayList<>();
    /**
     * Rows marked for deletion. showNewsFavorites keeps it a subset of items, and it is emptied
     * whenever edit mode changes.
     */
    private final List<FavoritesItem> chosen = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private boolean editing;

    public static Fragment newInstance() {
        return new FavoriteNewsFragment();
    }

    /** The kind of favourites listed here (FavoritePresenter.KIND_*). */
    protected int getKind() {
        return FavoritePresenter.KIND_NEWS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built, the observer registered and the first load started only once per
        // fragment instance. Later calls return the same view after detaching it from its old
        // parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
            emptyText = (TextView) rootView.findViewById(R.id.tv_msg);
            listView = (ListView) rootView.findViewById(R.id.lv_favorites);
            deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onRowClick(position);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChosen();
                }
            });
            presenter = new FavoritePresenter(this);
            // Registered here and removed in onDestroy, so updates still arrive while the view is
            // kept for reuse.
            NotifyObservable.getInstance().addObserver(this);
            presenter.loadFavorites(getKind());
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotifyObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // While editing, the screen is told not to offer edit. This only posts a message and
            // touches no views, so it may run before onCreateView.
            postEditState(!editing);
        }
    }

    private void postEditState(boolean offerEdit) {
        NotifyMsgEntity msg = new NotifyMsgEntity();
        msg.setCode(163);
        msg.setData(offerEdit);
        NotifyObservable.getInstance().postMessage(msg);
    }

    /**
     * Any mode change drops the selection, and the checkboxes follow editing after the redraw.
     */
    private void setEditing(boolean editing) {
        this.editing = editing;
        chosen.clear();
        deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(int position) {
        FavoritesItem item = items.get(position);
        if (editing) {
            // Taps toggle the row: remove returns false when the row was not chosen, and then it
            // is added.
            if (!chosen.remove(item)) {
                chosen.add(item);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        TopNewsInfo news = item.getTopNewsInfo();
        if (getKind() == FavoritePresenter.KIND_IMAGE) {
            // Albums open in the gallery screen and other kinds in the article screen, with the
            // one-based position as a string (row 0 sends "1").
            NewsNavigator.openImageNewsWithInfo(getActivity(), news, (position + 1) + "", "favorite", "favorite");
        } else {
            NewsNavigator.openNewsDetail(getActivity(), news, (position + 1) + "", "favorite", "favorite");
        }
    }

    private void deleteChosen() {
        // Walks a copy because a reload through onCompleted calls chosen.retainAll, which would
        // change the list being walked if it ran during the loop. Each item gets its own toggle,
        // so one delete may reload the list several times.
        for (FavoritesItem item : new ArrayList<>(chosen)) {
            FavoritesManager.getInstance().toggleFavorite(item.getTopNewsInfo(), new BaseAsyncTask<Boolean>() {
                @Override
                public void onCompleted() {
                    if (presenter != null) {
                        presenter.loadFavorites(getKind());
                    }
                }
            });
        }
        // Edit mode ends at once, without waiting for the toggles, and the screen is told to offer
        // edit again.
        setEditing(false);
        postEditState(true);
    }

    @Override
    public void showNewsFavorites(List<FavoritesItem> newsFavoriteList) {
        items.clear();
        items.addAll(newsFavoriteList);
        // Rows that vanished from the new list drop out of the selection.
        chosen.retainAll(items);
        adapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showVideoFavorites(List<NewsEntity> videoFavoriteList) {
    }

    @Override
    public void onLoadFailed() {
        // Only the message view is shown; the list keeps whatever it showed before.
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, Object data) {
        NotifyMsgEntity msg = (NotifyMsgEntity) data;
        // Edit mode flips only on the visible tab and only once views exist, since setEditing uses
        // the delete button.
        if (msg.getCode() == 162 && getUserVisibleHint() && rootView != null) {
            setEditing(!editing);
        } else if (msg.getCode() == -10 && presenter != null) {
            presenter.loadFavorites(getKind());
        }
    }

    /**
     * Rows for items, with a checkbox shown only while editing and ticked for chosen items; the
     * views are found again on every bind.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
            }
            FavoritesItem item = items.get(position);
            TopNewsInfo news = item.getTopNewsInfo();
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_favorite);
            check.setVisibility(editing ? View.VISIBLE : View.GONE);
            check.setChecked(chosen.contains(item));
            ((TextView) convertView.findViewById(R.id.tv_favorite_title)).setText(news.getTopic());
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_favorite_image);
            if (news.getMiniimg() != null && !news.getMiniimg().isEmpty()) {
                ImageLoader.display(parent.getContext(), image, news.getMiniimg().get(0).getSrc());
            }
            return convertView;
        }
    }
}
