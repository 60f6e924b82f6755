/*
 * Adapts a list of NewsEntity rows for one TitleInfo column to a ListView. getItemViewType sorts
 * each row into one of eight layout ids, and getView hands the row to the matching item view
 * class, then attaches an ItemClickListener for that position. A click turns the entity into a
 * TopNewsInfo and routes it to the ad's own handler, a DSP page, video detail, a topic, an image
 * gallery or news detail. imageMode is fixed when the adapter is built and steers the layout
 * choice. dividerPosition is rewritten during classification and handed to every item view that
 * getView builds.
 */
package com.cyralin.eastfirst.business.newsstream.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adsdk.core.tag.AdTag;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.view.item.DividerItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.NoImageNewsItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.TopNewsImageItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.TopNewsItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.TopNewsSmallImageItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.TopNewsThreeImageItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.TopNewsVideoSmallItemView;
import com.cyralin.eastfirst.business.newsstream.view.item.VideoNewsItemView;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.eastfirst.utils.DspNavigator;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表base adapter
 */
public class NewsListAdapter extends BaseAdapter {
    /**
     * Context for item views, preference and network reads, and every navigator call.
     */
    private Activity activity;
    /**
     * Read on every classification and click without a null check, so it must be non-null. A
     * column type of 1 switches the video flag from videonews to isvideo and turns clicks into
     * subscribe clicks.
     */
    protected TitleInfo titleInfo;
    /**
     * Stored as given, so later changes made by the caller show up on the next getCount or
     * getView.
     */
    protected List<NewsEntity> entities;
    /**
     * Position of the divider row, handed to every item view. getItemViewType overwrites it each
     * time it classifies a divider, so it follows the divider even without setDividerPosition.
     */
    protected int dividerPosition = 0;
    /**
     * Given only to divider rows, which get no ItemClickListener.
     */
    private View.OnClickListener dividerClickListener;
    /**
     * Passed on to every non-divider item view at bind time. It stays null until setActionListener
     * is called.
     */
    protected ItemActionListener actionListener;
    /**
     * Called without a null check in the ad branches of ItemClickListener, so it must be set
     * before an ad row can be clicked.
     */
    private ItemClickCallback clickCallback;
    /**
     * When true, image and video rows that are neither pinned with suptop "1001" nor ads fall back
     * to layout 0.
     */
    protected boolean imageMode = false;

    /**
     * imageMode is computed once here, so a later change of the preference or the network type
     * needs a new adapter.
     */
    public NewsListAdapter(Activity activity, TitleInfo titleInfo, List<NewsEntity> entities) {
        this.activity = activity;
        this.entities = entities;
        this.titleInfo = titleInfo;
        initImageMode();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id getItemViewType returns, 0 through 7. A new layout needs this raised
        // as well.
        return 8;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0 rows.
        if (entities != null && entities.size() != 0) {
            return entities.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        // No bounds or null check. ItemClickListener casts the result straight to NewsEntity.
        return entities.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    public void setDividerClickListener(View.OnClickListener dividerClickListener) {
        this.dividerClickListener = dividerClickListener;
    }

    public void setClickCallback(ItemClickCallback callback){
        clickCallback = callback;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Type ids map to item views as follows: 0 NoImageNewsItemView, 1
        // TopNewsSmallImageItemView, 2 TopNewsThreeImageItemView, 3 TopNewsImageItemView, 4
        // TopNewsItemView, 5 DividerItemView, 6 VideoNewsItemView, 7 TopNewsVideoSmallItemView.
        // getItemViewType returns only these ids, so some branch always replaces view.
        int type = getItemViewType(position);
        if (type == 3) {
            view = TopNewsImageItemView
                    .getView(activity, this, position, convertView, parent, titleInfo,
                            actionListener, dividerPosition);
            // A fresh listener on each bind keeps a recycled view tied to its current position
            // rather than the one it was first built for.
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 4) {
            view = TopNewsItemView
                    .getView(activity, this, position, convertView, parent, titleInfo, actionListener, dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 0) {
            view = NoImageNewsItemView.getView(activity, this, position, convertView, parent, titleInfo,
                    actionListener, dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 2) {
            view = TopNewsThreeImageItemView
                    .getView(activity, this, position, convertView, parent, titleInfo, actionListener, dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 5) {
            // Dividers get neither convertView nor a position, so this call cannot reuse the
            // recycled view.
            view = DividerItemView.getView(activity, parent, titleInfo, dividerClickListener);
        } else if (type == 1) {
            view = TopNewsSmallImageItemView.getView(activity, this, position, convertView, parent, titleInfo, actionListener,
                    dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 6) {
            view = VideoNewsItemView.getView(activity, this, position, convertView, parent, titleInfo, actionListener,
                    dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        } else if (type == 7) {
            view = TopNewsVideoSmallItemView.getView(activity, this, position, convertView, parent, titleInfo, actionListener,
                    dividerPosition);
            view.setOnClickListener(new ItemClickListener(position));
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 when the list or the entry at this position is null.
        int newsType = 0;
        // A snapshot of the field, read by every branch below.
        boolean imageMode = this.imageMode;

        if (entities != null && entities.get(position) != null) {
            NewsEntity entity = entities.get(position);
            if ("divider_flag".equals(entity.getType())) {
                // The side effect keeps dividerPosition on the last divider classified. ListView
                // and getView both call this method.
                newsType = 5;
                dividerPosition = position;
            } else if ("1".equals(entity.getIsadv()) && "1".equals(entity.getIspicnews())) {
                // Ads flagged as picture news take layout 4 before any imageMode check, so image
                // mode never changes them.
                newsType = 4;
            } else {
                String suptop = entity.getSuptop();
                if ("1".equals(entity.getIspicnews()) && !"1".equals(entity.getVideonews())) {

                    // Pinned rows and ads of any kind keep layout 3 even in image mode.
                    if ("1001".equals(suptop) || entity.getAdTag() != null || entity.getDspAdTag() != null || AdEntityChecker.isAdEntity(entity)
                            ) {
                        newsType = 3;
                    } else {
                        // Example: ispicnews "1", videonews "0", no ad and no suptop gives 0 in
                        // image mode and 3 otherwise.
                        newsType = imageMode ? 0 : 3;
                    }
                } else {

                    boolean isVideo;
                    // The same rule chooses the video branch in ItemClickListener, so a row laid
                    // out as video also opens as video.
                    if (titleInfo.getColumntype() == 1) {
                        isVideo = "1".equals(entity.getIsvideo());
                    } else {
                        isVideo = "1".equals(entity.getVideonews());
                    }

                    if (isVideo && "1".equals(entity.getIspicnews())) {
                        // Video with a picture flag gives 6 and video without one gives 7. In
                        // image mode only suptop "1001" keeps either video layout.
                        if ("1001".equals(suptop) || !imageMode) {
                            newsType = 6;
                        } else {
                            newsType = 0;
                        }
                    } else if (isVideo && !"1".equals(entity.getIspicnews())) {
                        if ("1001".equals(suptop) || !imageMode) {
                            newsType = 7;
                        } else {
                            newsType = 0;
                        }
                    } else if ("-1".equals(entity.getIspicnews())) {
                        // A picture flag of "-1" forces the text layout even when the row has
                        // images.
                        newsType = 0;
                    } else {
                        // The image count picks the layout: none gives 0, one or two give 1, three
                        // or more give 2. Example: 2 images with imageMode false gives 1, and 3
                        // images of a plain row with imageMode true gives 0.
                        List<Image> imgList = entity.getMiniimg();
                        if (imgList == null || imgList.size() == 0) {
                            newsType = 0;
                        } else {
                            if (imgList.size() < 3) {
                                if ("1001".equals(suptop) || !imageMode) {
                                    newsType = 1;
                                } else {
                                    newsType = 0;
                                }
                            } else {
                                // As for single-picture rows, pinned rows and ads keep the
                                // three-image layout whatever imageMode says.
                                if ("1001".equals(suptop) || entity.getAdTag() != null || entity.getDspAdTag() != null || AdEntityChecker
                                        .isAdEntity(entity)
                                        ) {
                                    newsType = 2;
                                } else {
                                    newsType = imageMode ? 0 : 2;
                                }
                            }
                        }
                    }
                }
            }
        }

        return newsType;
    }

    private void initImageMode() {
        // Needs both the "image_mode" preference and a NetworkUtils type of 2 or 0. If either is
        // missing, it stays false.
        imageMode = PreferenceUtils.getBoolean(activity, "image_mode", false) && (NetworkUtils.getNetworkType(activity) == NetworkUtils.TYPE_MOBILE
                || NetworkUtils.getNetworkType(activity) == NetworkUtils.TYPE_NONE);
    }


    /**
     * Routes a click on one row, looking the entity up again at click time by its stored position.
     */
    protected class ItemClickListener implements View.OnClickListener {

        /**
         * Fixed when getView binds the row, so the entity at this index is used even if the list
         * changed since then.
         */
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks the throttle rejects return before the entity is even read.
            if (!ClickThrottle.isClickAllowed()) {
                return;
            }
            NewsEntity newsEntity = (NewsEntity) getItem(position);
            AdTag adTag = newsEntity.getAdTag();
            // An AdTag that reports it handled the click ends all routing. If it returns false,
            // the row falls through to the branches below with adTag still set, so it skips the ad
            // branch.
            if (adTag != null && adTag.handleClick(v)) {
                return;
            }

            // Sent to the navigators as a string. Pinned rows with suptop "1001" always send "0".
            int index = newsEntity.getIndex();
            String shortname = titleInfo.getType();
            String curTabName = "";
            if ("1001".equals(newsEntity.getSuptop())) {
                index = 0;
            }
            if (titleInfo.getColumntype() == 1) {
                // Rewrites the shared entity itself before the TopNewsInfo is built, so both the
                // info and the navigators see type "subscribe" from now on.
                newsEntity.setType("subscribe");
                shortname = "subscribe";
                curTabName = titleInfo.getName();
            }
            int hotNews = 0;
            int isJian = 0;
            int isVideo = 0;
            // One try covers all three parses. Example: hotnews null makes parseInt throw
            // NumberFormatException, which leaves isJian and isVideo at 0 as well, even when their
            // strings are valid.
            try {
                hotNews = Integer.parseInt(newsEntity.getHotnews());
                isJian = Integer.parseInt(newsEntity.getIsJian());
                isVideo = Integer.parseInt(newsEntity.getIsvideo());
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Image> imgList = newsEntity.getMiniimg();
            // A null image list counts as 0 images.
            int imagenum = 0;
            if (imgList != null)
                imagenum = imgList.size();

            // Fields the entity does not supply are passed as 0 or "". The setters below copy the
            // remaining fields one by one.
            TopNewsInfo topNewsInfo = new TopNewsInfo(newsEntity.getDate(), 0, newsEntity.getLbimg()
                    , newsEntity.getMiniimg(), imagenum, "", newsEntity.getSource(), ""
                    , newsEntity.getTopic()
                    , newsEntity.getType(), newsEntity.getUrl(), hotNews, 0, isJian, isVideo
                    , newsEntity.getRecommendtype(), "", newsEntity.getPreload());
            topNewsInfo.setIsadv(newsEntity.getIsadv());
            topNewsInfo.setIstuji(newsEntity.getIstuji());
            topNewsInfo.setPicnums(newsEntity.getPicnums());
            topNewsInfo.setComment_count(newsEntity.getComment_count());
            topNewsInfo.setEast(newsEntity.getEast());
            topNewsInfo.setSuptop(newsEntity.getSuptop());
            topNewsInfo.setPgnum(newsEntity.getPgnum());
            topNewsInfo.setSearchwords(curTabName);
            topNewsInfo.setFilesize(newsEntity.getFilesize());
            topNewsInfo.setQuality(newsEntity.getQuality());

            // This branch only sees ads without an AdTag. Ads whose AdTag declined the click go on
            // to the later branches.
            if ("1".equals(newsEntity.getIsadv()) && adTag == null) {
                if (!"1".equals(newsEntity.getIsdsp())) {
                    GLAdTag glAdTag = newsEntity.getGlAdTag();
                    // Non-DSP ads first offer the click to their GLAdTag, with the row's ad
                    // location, which may be null. If it accepts, the DSP page and clickCallback
                    // are skipped.
                    if (glAdTag != null && (glAdTag.handleClick(v, topNewsInfo, shortname, findAdLocation(v)))) {
                        return;
                    }
                }
                // Reached for DSP ads and for GL ads that did not handle the click. clickCallback
                // is notified after the page opens.
                DspNavigator.openDspPage(activity, newsEntity.getUrl(), topNewsInfo, PageHolder.type, "from_dsp");
                clickCallback.onClick(v, newsEntity);
            } else if (titleInfo.getColumntype() == 1 ? "1".equals(newsEntity.getIsvideo()) : "1".equals(newsEntity.getVideonews())) {
                // Video rows copy their video fields and set isvideo to 1 whatever the entity's
                // own isvideo string held.
                topNewsInfo.setVideo_link(newsEntity.getVideo_link());
                topNewsInfo.setVideonews(newsEntity.getVideonews());
                topNewsInfo.setIsvideo(1);
                topNewsInfo.setVideoalltime(newsEntity.getVideoalltime());
                topNewsInfo.setComment_count(newsEntity.getComment_count());
                //如果是订阅的话，则列表页需要取图片展示
                if (titleInfo.getColumntype() == 1 && newsEntity.getImgstr() != null && newsEntity.getImgstr().size() > 0) {
                    // Only the src of the first imgstr entry is copied, into a new one-item list
                    // that replaces lbimg.
                    List<Image> images = new ArrayList<>();
                    Image image = new Image();
                    image.setSrc(newsEntity.getImgstr().get(0).getSrc());
                    images.add(image);
                    topNewsInfo.setLbimg(images);
                }
                topNewsInfo.setDfh_headpic(newsEntity.getDfh_headpic());
                topNewsInfo.setDfh_nickname(newsEntity.getDfh_nickname());
                topNewsInfo.setDfh_uid(newsEntity.getDfh_uid());
                // A preload value of 0 opens the detail with false, and any other value with true.
                if (newsEntity.getPreload() == 0) {
                    NewsNavigator.openVideoDetail(activity, topNewsInfo, false, index + "", newsEntity.getType(), shortname, false);
                } else {
                    NewsNavigator.openVideoDetail(activity, topNewsInfo, true, index + "", newsEntity.getType(), shortname, false);
                }
            } else if (newsEntity.getIssptopic() == 1) {
                // Topic clicks are logged as "154" before the topic page opens.
                topNewsInfo.setIssptopic(1);
                ClickLogHelper.logClick("154", "");
                NewsNavigator.openTopic(activity, topNewsInfo, index + "", newsEntity.getType(), shortname);
            } else if (newsEntity.getIstuji() == 1) {
                // Gallery rows are recognised by istuji == 1 and open the image viewer instead of
                // the detail page.
                NewsNavigator.openImageNewsWithInfo(activity, topNewsInfo, index + "", newsEntity.getType(), shortname);
            } else {
                // Ad rows that reach the plain detail path still notify clickCallback. Pinned rows
                // are logged as "237".
                if ("1".equals(topNewsInfo.getIsadv())) {
                    clickCallback.onClick(v, newsEntity);
                }
                if ("1001".equals(topNewsInfo.getSuptop())) {
                    ClickLogHelper.logClick("237", null);
                }
                NewsNavigator.openNewsDetail(activity, topNewsInfo, index + "", newsEntity.getType(), shortname);
            }
        }
    }

    /**
     * Expects the row view's tag to be its item view holder. Returns null for no tag, for holders
     * without an ad binder or holder, and for tag types not listed.
     */
    private AdLocationInfo findAdLocation(View v) {
        // Used only for the GLAdTag click, which receives whatever this returns, null included.
        // The first matching holder type wins.
        Object object = v.getTag();
        AdLocationInfo info = null;
        if (object != null) {
            if (object instanceof TopNewsImageItemView) {
                TopNewsImageItemView holder = (TopNewsImageItemView) object;
                info = holder.adBinder != null ? holder.adBinder.getAdLocationInfo() : null;
            } else if (object instanceof TopNewsItemView) {
                TopNewsItemView holder = (TopNewsItemView) object;
                info = holder.adBinder != null ? holder.adBinder.getAdLocationInfo() : null;
            } else if (object instanceof NoImageNewsItemView) {
                NoImageNewsItemView holder = (NoImageNewsItemView) object;
                if (holder.adBinder != null) {
                    info = holder.adBinder.getAdLocationInfo();
                }
            } else if (object instanceof TopNewsThreeImageItemView) {
                TopNewsThreeImageItemView holder = (TopNewsThreeImageItemView) object;
                if (holder.adHolder != null) {
                    info = holder.adHolder.getAdLocationInfo();
                }
            } else if (object instanceof TopNewsSmallImageItemView) {
                TopNewsSmallImageItemView holder = (TopNewsSmallImageItemView) object;
                if (holder.adHolder != null) {
                    info = holder.adHolder.getAdLocationInfo();
                }
            } else if (object instanceof VideoNewsItemView) {
                VideoNewsItemView holder = (VideoNewsItemView) object;
                if (holder.adBinder != null) {
                    info = holder.adBinder.getAdLocationInfo();
                }
            } else if (object instanceof TopNewsVideoSmallItemView) {
                TopNewsVideoSmallItemView holder = (TopNewsVideoSmallItemView) object;
                if (holder.adHolder != null) {
                    info = holder.adHolder.getAdLocationInfo();
                }
            }

        }
        return info;
    }

    public void setActionListener(ItemActionListener listener) {
        // getView reads this on each bind, so it reaches rows bound after the call.
        actionListener = listener;
    }

    /**
     * Handed to item views through getView; this adapter never calls it itself.
     */
    public interface ItemActionListener {
        void onItemAction(View v, int action, NewsEntity entity);
    }
}
