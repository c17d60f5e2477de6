/*
 * Shows a grid of PhotoItem thumbnails, from a local source or a remote URL, and reports a tapped
 * photo to an OnImageSelectListener. Glide loads both kinds of image, choosing the source by the
 * item's local flag. A tap on a local photo goes straight to the listener. A tap on a remote photo
 * goes to the listener only while the network is available, and otherwise shows a network error
 * dialog instead.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.image.model.PhotoItem;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.AppHelper;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private ArrayList<PhotoItem> items;
    private Activity activity;

    /**
     * Stays null when none is given, and then taps are ignored.
     */
    private OnImageSelectListener listener = null;

    public GalleryAdapter(Activity activity, ArrayList<PhotoItem> items, OnImageSelectListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        PhotoItem item = items.get(position);
        // The local flag picks which field is loaded; Glide accepts either source into the same
        // ImageView.
        if (item.islocal_image()) {
            Glide.with(activity).load(item.getLocal_image()).into(holder.thumbnail);
        } else {
            Glide.with(activity).load(item.getImage_url()).into(holder.thumbnail);
        }

        // image click listener
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (items.get(position).islocal_image()) {
                        listener.onImageSelected(items.get(position));
                    } else {
                        // Remote photos are held back offline because selecting one needs its URL
                        // to be downloaded.
                        if (AppHelper.isNetworkAvailable(activity)) {
                            listener.onImageSelected(items.get(position));
                        } else {
                            AppHelper.showNetworkErrorDialog(activity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout, parent, false);

        return new GalleryViewHolder(itemView);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        ProgressBar progressBar;

        public GalleryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imagethumb);
            progressBar = view.findViewById(R.id.progress);
        }
    }

    /**
     * Receives the PhotoItem the user picked.
     */
    public static interface OnImageSelectListener {
        void onImageSelected(PhotoItem item);
    }
}
