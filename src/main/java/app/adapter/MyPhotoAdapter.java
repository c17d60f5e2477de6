/*
 * Shows saved photo files in a grid built on ClickableAdapter, with each file scaled to about half
 * the screen width. The screen width is read once in the constructor. Each bind gives the
 * thumbnail its own click handler, which opens ZoomActivity with the file path, and gives the
 * delete icon a confirm dialog. Confirming the dialog deletes the file from disk, removes its path
 * from the shared list, and rebinds all rows.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.tordarix.photobgchanger.R;
import com.tordarix.photobgchanger.activity.ZoomActivity;

import java.io.File;
import java.util.ArrayList;

public class MyPhotoAdapter extends ClickableAdapter {
    /**
     * Absolute file paths. The caller's list is held directly, so deletions here also change it.
     */
    private ArrayList<String> paths;
    private Activity activity;
    private int screenWidth;

    public MyPhotoAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
        // The width of the default display in pixels, used to size every thumbnail the same way.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
    }

    /**
     * Builds on ClickableViewHolder, so taps on the row's root view still go to the base adapter's
     * listeners. The thumbnail and delete icon have their own handlers.
     */
    public class MyPhotoViewHolder extends ClickableAdapter.ClickableViewHolder {
        public MyPhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivItemGridImage);
            deleteIcon = itemView.findViewById(R.id.deleteicon);
        }

        private ImageView thumbnail;
        private ImageView deleteIcon;
    }

    @Override
    public void onBindViewHolder(ClickableAdapter.ClickableViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever returns a MyPhotoViewHolder.
        MyPhotoAdapter.MyPhotoViewHolder myHolder = (MyPhotoAdapter.MyPhotoViewHolder) holder;

        File curfile = new File(paths.get(position));
        RequestCreator img = Picasso.with(activity).load(curfile);
        img.placeholder(R.drawable.ic_empty);
        img.error(R.drawable.ic_empty);
        // Scales to half the screen width by 300 pixels, then centre-crops. For example, on a
        // 1080-pixel-wide screen each thumbnail is decoded at 540 by 300.
        img.resize(screenWidth / 2, 300);
        img.centerCrop();
        img.into(myHolder.thumbnail);

        myHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ZoomActivity.class);
                // ZoomActivity reads the file path under the "ImagePath" key.
                intent.putExtra("ImagePath", paths.get(position));
                activity.startActivity(intent);
            }
        });

        myHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setTitle("Delete Photo!");
                alertDialogBuilder
                        .setMessage("Are you sure you want to delete this photo?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                File file = new File(paths.get(position));
                                // The path is removed from the list even when the file is already
                                // gone, so stale entries are dropped either way.
                                if (file.exists()) {
                                    file.delete();
                                }
                                paths.remove(position);
                                // A full refresh rebinds every row, so each listener captures its
                                // new position after the list shifts.
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public ClickableAdapter.ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.myphoto_item, parent, false);
        return new MyPhotoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
