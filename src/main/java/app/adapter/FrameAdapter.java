/*
 * Shows a row of frame thumbnails and reports a tapped frame to an OnFrameSelectListener.
 * onBindViewHolder draws each FrameItem either from its in-memory bitmap (local) or by loading its
 * URL with Glide (remote). Tapping a row passes local frames straight to the listener, but passes
 * remote frames only while the network is available, otherwise showing an error dialog. Tapping a
 * row's cross icon removes that frame from the list the adapter shares with its caller.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.image.model.FrameItem;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.util_.AppHelper;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * The caller's list itself, not a copy, so removals made here also change the caller's list.
     */
    private List<FrameItem> frames;
    private Activity activity;

    /**
     * May be null, in which case row taps do nothing.
     */
    private OnFrameSelectListener listener = null;

    public FrameAdapter(Activity activity, List<FrameItem> frames, OnFrameSelectListener listener) {
        this.activity = activity;
        this.frames = frames;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(final FrameViewHolder holder, final int position) {

        final FrameItem item = frames.get(position);

        // Local frames already hold a decoded bitmap, so no loader is needed; remote frames are
        // fetched by Glide, which is tied to the activity's lifecycle.
        if (item.isLocal()) {
            holder.thumbnail.setImageBitmap(item.getLocalImage());
        } else {
            Glide.with(activity).load(item.getImage_Url()).into(holder.thumbnail);
        }

        // row click listener
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The network check applies only to remote frames, since selecting one will
                    // need its URL to be downloaded.
                    if (frames.get(position).isLocal()) {
                        listener.onFrameSelected(frames.get(position));
                    } else {
                        if (AppHelper.isNetworkAvailable(activity)) {
                            listener.onFrameSelected(frames.get(position));
                        } else {
                            AppHelper.showNetworkErrorDialog(activity);
                        }
                    }
                }
            }
        });

        holder.crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds every visible row, so each row's click listeners
                // capture its new position after the removal.
                frames.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_frame_row, parent, false);

        return new FrameViewHolder(itemView);
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public ImageView crossImage;
        LinearLayout rootLayout;
        ProgressBar progressBar;

        public FrameViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imagethumb);
            crossImage = view.findViewById(R.id.crossimage);
            rootLayout = view.findViewById(R.id.rootlout);
            progressBar = view.findViewById(R.id.progress);
        }
    }

    /**
     * Receives the FrameItem the user picked.
     */
    public interface OnFrameSelectListener {
        void onFrameSelected(FrameItem item);
    }
}
