package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.Adapter} whose view holders forward clicks and long clicks to an
 * {@link android.widget.AdapterView.OnItemClickListener OnItemClickListener} and an
 * {@link android.widget.AdapterView.OnItemLongClickListener OnItemLongClickListener}.
 */
public abstract class ClickableAdapter extends RecyclerView.Adapter<ClickableAdapter.ClickableViewHolder> {

    /**
     * Both listeners are optional; while either is null the matching click is ignored.
     */
    private android.widget.AdapterView.OnItemClickListener itemClickListener;
    private android.widget.AdapterView.OnItemLongClickListener itemLongClickListener;


    /**
     * Dispatches the item click to the listener.
     *
     * @param holder The {@link ClickableViewHolder} which was clicked
     */
    private void dispatchItemClick(ClickableViewHolder holder) {
        if (itemClickListener != null) {
            // The AdapterView argument is always null because a RecyclerView is not an
            // AdapterView, so listeners must not rely on the parent parameter.
            itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    /**
     * Dispatches the item long click to the listener.
     *
     * @param holder The {@link ClickableViewHolder} which was clicked
     */
    private void dispatchItemLongClick(ClickableViewHolder holder) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }


    /**
     * Subclass holders must call this constructor so the item view gets both listeners attached.
     */
    public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ClickableViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            dispatchItemClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            dispatchItemLongClick(this);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }
}
