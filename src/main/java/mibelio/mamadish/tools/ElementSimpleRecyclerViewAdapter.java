/*
 * Shows Food items read-only: element name, food name, value and minimum in grams, and a progress
 * bar from the stored completion. It reads the fields that ElementRecyclerViewAdapter writes, and
 * RepasRecyclerViewAdapter uses it for each meal's nested list.
 */
package mibelio.mamadish.tools;

import mibelio.mamadish.R;
import mibelio.mamadish.data.Food;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ElementSimpleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; the owner changes this list in place and calls notifyDataSetChanged.
     */
    private final List<Food> mValues;
    private final Context context;

    public ElementSimpleRecyclerViewAdapter(Context context, List<Food> items) {
        this.context = context;
        mValues = items;

    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so only the default branches run.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_element_simple, parent, false);
                vh = new ViewHolderGeneric(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        final Food mItem = mValues.get(position);
        switch (v.getItemViewType()) {
            default:
                final ViewHolderGeneric holder = (ViewHolderGeneric) v;
                holder.elementName.setText(mItem.getElementName());
                holder.foodName.setText(mItem.foodName);
                holder.value.setText(mItem.getValue() + " g");
                // Only the minimum is shown as the objective, not the min–max range.
                holder.objective.setText(mItem.getMinValue() + " g");
                // The cast truncates, so a completion of 79.9 shows as 79.
                holder.progressBar.setProgress((int) (mItem.completion));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolderGeneric extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView elementName;
        public final TextView foodName;
        public final TextView value;
        public final ProgressBar progressBar;
        public final TextView objective;

        public ViewHolderGeneric(View view) {
            super(view);
            mView = view;
            elementName = view.findViewById(R.id.elementName);
            foodName = view.findViewById(R.id.foodName);
            value = view.findViewById(R.id.value);
            progressBar = view.findViewById(R.id.progressBar);
            objective = view.findViewById(R.id.objective);
        }
    }

}
