package com.cyralin.eastfirst.common.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.view.widget.photoview.PhotoView;
import com.cyralin.eastfirst.common.view.widget.photoview.PhotoViewAttacher;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.util.List;

public class ImageGalleryAdapter extends PagerAdapter {

    /** 数据源。*/
    List<Image> images;

    Context context;
    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public ImageGalleryAdapter(Context context, List<Image> images) {
        this.images = images;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Image image = images.get(position);
        GalleryItemHolder holder = new GalleryItemHolder();

        View view = inflater.inflate(R.layout.item_imggallery, null);
        holder.photoView = (PhotoView) view.findViewById(R.id.img);
        // Both tap kinds forward to the same clickListener, which is dereferenced on each tap, so
        // setOnItemClickListener must run before pages can be tapped.
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View tappedView, float x, float y) {
                Log.e("tag","photo tap========>");
                clickListener.onClick(tappedView);
            }
        });
        holder.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View tappedView, float x, float y) {
                Log.e("tag","view tap======>");
                clickListener.onClick(tappedView);
            }
        });


        holder.progressBar = (ProgressBar) view.findViewById(R.id.loading);
        String src;
        // TextUtils.isEmpty treats null and "" alike, so either falls back to getSrc. The chosen
        // src must be non-null because startsWith is called on it below.
        if(TextUtils.isEmpty(image.getOriginal_src())){
            src = image.getSrc();
        }else {
            src = image.getOriginal_src();
        }
        ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Shown on every new page. Only onResourceReady hides it again.
        holder.progressBar.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = holder.progressBar;
        // The spinner shows until the picture is in.
        RequestListener<String, GlideDrawable> hideProgress = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to the loader itself. The spinner is not
                // touched on this path.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets the loader still put the drawable into the PhotoView. Only
                // the spinner is handled here.
                return false;
            }
        };
        if(src.startsWith("file://")){
            String path = src.substring(7);
            Log.e("tag",path);
            File file = new File(path);
            if(file.exists()){
                ImageLoader.loadImage(context, holder.photoView, src, hideProgress);
            }
        }else {
            ImageLoader.loadImage(context, holder.photoView, src, hideProgress);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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




    public static class GalleryItemHolder {
        public PhotoView photoView;
        public ProgressBar progressBar;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
