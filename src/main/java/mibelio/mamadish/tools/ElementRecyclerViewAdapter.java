/*
 * Binds a list of Food items to editable rows, so the user can type a value and a food name for
 * each nutritional element. Typing a number computes a completion percentage against the item's
 * min–max target. It stores the value and completion on the Food object and shows the completion
 * in a progress bar. The name typed is stored on the same object, so the caller reads results from
 * the list it passed in. Watchers are attached per bind and kept on the holder, so recycling a row
 * detaches the previous item's watchers first.
 */
package mibelio.mamadish.tools;

import mibelio.mamadish.R;
import mibelio.mamadish.data.Food;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ElementRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, held by reference; the watchers write into its Food objects.
     */
    private final List<Food> mValues;
    private final Context context;

    public ElementRecyclerViewAdapter(Context context, List<Food> items) {
        this.context = context;
        mValues = items;

    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so onCreateViewHolder and onBindViewHolder always take their default
        // branch.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_element, parent, false);
                vh = new ViewHolderGeneric(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        // The watchers created below capture this item, so edits go to whichever Food was bound
        // last.
        final Food mItem = mValues.get(position);
        switch (v.getItemViewType()) {
            default:
                final ViewHolderGeneric holder = (ViewHolderGeneric) v;
                // The previous bind's watchers are removed and the fields cleared before this bind
                // adds its watchers, so the clear updates neither the old item nor the new one.
                holder.elementInput.removeTextChangedListener(holder.elementWatcher);
                holder.foodNameInput.removeTextChangedListener(holder.foodNameWatcher);
                holder.elementInput.getText().clear();
                holder.foodNameInput.getText().clear();
                holder.elementName.setText(mItem.getElementName());
                holder.elementObjective.setText(mItem.getMinValue() + "~" + mItem.getMaxValue());
                // Because the inputs are cleared with no watcher attached, a Food that already has
                // a value shows an empty field and zero progress after rebinding, while its stored
                // value and completion stay as they were.
                holder.progressBar.setProgress(0);
                // Kept on the holder so that the next bind can remove exactly this watcher.
                holder.elementInput.addTextChangedListener(holder.elementWatcher = new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable editable) {
                        // comparaison
                        try {
                            // An empty or non-numeric text throws NumberFormatException, which the
                            // catch handles.
                            double value = Double.parseDouble(editable.toString());
                            // 100 inside the range; outside it, 100 minus the distance to the nearer
                            // bound, as a percentage of the minimum. Example: min 50, max 80, value
                            // 40 gives min(40, 10) = 10 and 100 − 20 = 80. Value 60 gives 100.
                            double completion = value >= mItem.getMinValue() && value <= mItem.getMaxValue() ? 100.0
                                    : 100.0 - ((Math.min(
                                    Math.abs(value - mItem.getMaxValue()),
                                    Math.abs(value - mItem.getMinValue()))) / mItem.getMinValue() * 100.0);
                            // Completion can be negative far outside the range: min 50, max 80,
                            // value 200 gives min(120, 150) = 120 and 100 − 240 = −140. With a
                            // minimum of 0, any value outside the range divides by zero and gives
                            // an infinite result.
                            mItem.setValue(value);
                            mItem.setCompletion(completion);
                            holder.progressBar.setProgress((int) completion);
                        } catch (Exception e) {
                            // Unparsable text, including an emptied field, resets the item's value
                            // and completion to 0.
                            mItem.setValue(0);
                            mItem.setCompletion(0);
                            holder.progressBar.setProgress(0);
                        }
                    }
                });
                holder.foodNameInput.addTextChangedListener(holder.foodNameWatcher = new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable editable) {
                        // Updated on every edit made while this item is bound.
                        mItem.foodName = editable.toString();
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once; the two watcher fields record what is currently attached and
     * are null until the first bind.
     */
    public static class ViewHolderGeneric extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView elementName;
        public final TextView elementObjective;
        public final EditText elementInput;
        public final ProgressBar progressBar;
        public final EditText foodNameInput;
        private TextWatcher elementWatcher;
        private TextWatcher foodNameWatcher;

        public ViewHolderGeneric(View view) {
            super(view);
            mView = view;
            elementName = view.findViewById(R.id.elementName);
            elementObjective = view.findViewById(R.id.elementObjective);
            progressBar = view.findViewById(R.id.elementProgressBar);
            elementInput = view.findViewById(R.id.elementInput);
            foodNameInput = view.findViewById(R.id.foodNameInput);
        }
    }
}
