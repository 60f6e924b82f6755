/*
 * Pages through activity entries in a ViewPager, one clickable image per page. instantiateItem
 * inflates a page, loads the entry's image with a placeholder, sizes it from the screen width and
 * adds it to the container. destroyItem removes it again. The page view itself is the key that
 * isViewFromObject compares by identity, and image taps are forwarded with their entry to the
 * callback given to setOnItemClickListener.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.common.domain.model.ActivityEntity;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.fasteastnews.R;

import java.util.List;

public class ImageGalleryActivityAdapter extends PagerAdapter {

    /** 数据源。*/
    List<ActivityEntity> items;

    Context context;
    LayoutInflater inflater;
    private ItemClickCallback listener;

    public ImageGalleryActivityAdapter(Context context, List<ActivityEntity> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ActivityEntity entity = items.get(position);
        ActivityItemHolder holder = new ActivityItemHolder();

        View view = inflater.inflate(R.layout.item_imggalleryactivity, null);
        holder.image = (ImageView) view.findViewById(R.id.img);
        String src = entity.getImg();

        ImageLoader.loadImageWithPlaceholder(context, holder.image, src, R.drawable.defalut_act);
        // The listener field is read at tap time, so setOnItemClickListener must have run before
        // the user can tap a page.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View clickedView) {
                listener.onClick(clickedView, entity);
            }
        });
        // Width is 70% of the screen and height is width divided by 0.7. For a 1080-pixel screen
        // that gives 756 wide and about 1080 high, so height comes back to roughly the full screen
        // width.
        int imageWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.7F);
        int imageHeight = (int) (imageWidth / 0.7F);

        // The cast needs the image's parent in this layout to be a RelativeLayout. The params are
        // changed in place before the page is attached, so the first layout pass already uses the
        // new size.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        layoutParams.height = imageHeight;
        layoutParams.width = imageWidth;

        container.addView(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning the inflated view as the page key is what lets isViewFromObject match by
        // identity and destroyItem remove it with a cast.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }




    public static class ActivityItemHolder {
        public ImageView image;
    }

    public void setOnItemClickListener(ItemClickCallback listener) {
        this.listener = listener;
    }

}
