/*
 * Supplies one square ImageView for each entry of icons to a RecyclerView. The row at the selected
 * position shows its entry from highlightedIcons instead. A tap stores the new position and
 * rebinds every row, so the old highlight is redrawn plain.
 */
package minovan.textstickers.personalstickers.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The crop screen's shape picker: one icon a shape, the selected one highlighted.
 */
public class CropShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Integer> icons;
    private final List<Integer> highlightedIcons;
    /**
     * -1 matches no position, so nothing is highlighted until the first tap.
     */
    private int selected = -1;

    public CropShapeAdapter(Context context, List<Integer> icons, List<Integer> highlightedIcons) {
        this.context = context;
        this.icons = icons;
        // Both lists are indexed by the same position, so highlightedIcons needs at least as many
        // entries as icons.
        this.highlightedIcons = highlightedIcons;
    }

    /** Highlights the tapped position. */
    public void onItemSelected(int position) {
        selected = position;
        // Rebinding all rows redraws both the newly selected row and the one that lost its
        // highlight.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 56 dp in pixels; for example, density 2 gives a 112 px square with 14 px padding on each
        // side.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(position == selected
                ? highlightedIcons.get(position) : icons.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row is bound, because
                // holders are reused; if it comes back as NO_POSITION (-1), no row stays
                // highlighted.
                onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
