/*
 * Lists meals: each row shows the type, food name, an optional picture loaded through Buffer, the
 * formatted date, and a nested read-only list of the foods used. A long press asks for
 * confirmation, then removes that meal from the Realtime Database under the current user's food
 * node. The constructor sets the static Preferences.id from the instance-ID token and builds the
 * database reference from it. Each holder owns a nested RecyclerView whose list is refilled in
 * place on every bind.
 */
package mibelio.mamadish.tools;

import mibelio.mamadish.R;
import mibelio.mamadish.data.Food;
import mibelio.mamadish.data.Preferences;
import mibelio.mamadish.data.Repas;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RepasRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Repas> mValues;
    private final Context context;
    /**
     * The pattern comes from the date_format string resource, in the device's default locale.
     */
    private final SimpleDateFormat sdf;
    private final FirebaseDatabase database;
    /**
     * Fixed at construction to APPBASENAME + "/food/" + id; a later change to Preferences.id does
     * not move it.
     */
    private final DatabaseReference userFoodRef;


    public RepasRecyclerViewAdapter(Context context, List<Repas> items) {
        super();
        this.context = context;
        mValues = items;
        sdf = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
        database = FirebaseDatabase.getInstance();
        // Overwrites the shared static Preferences.id for the whole app before the path is built.
        Preferences.id = FirebaseInstanceId.getInstance().getToken();
        userFoodRef = database.getReference(Preferences.APPBASENAME + "/food/" + Preferences.id);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repas, parent, false);
                vh = new ViewHolderGeneric(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        final Repas item = mValues.get(position);
        switch (v.getItemViewType()) {
            default:
                final ViewHolderGeneric holder = (ViewHolderGeneric) v;
                holder.elementName.setText(item.getType());
                holder.repasName.setText(item.foodName);
                // findViewById returns null when the inflated layout has no view with that id;
                // then no image is requested.
                if (holder.repasImageView != null) {
                    // Hidden until a drawable arrives, so a recycled row never shows the previous
                    // meal's picture; if loading fails, it stays hidden.
                    holder.repasImageView.setVisibility(View.GONE);
                    // A download that ends after the row is bound to another meal is not shown.
                    holder.repasImageView.setTag(item);
                    // The path built from the meal's userID and foodPicture is also Buffer's cache
                    // key, so rows sharing a picture share one download.
                    Buffer.getDrawable(context,
                            Buffer.getImageUrl(item.userID, item.foodPicture),
                            new Buffer.GetDrawable() {
                                @Override
                                public void getDrawableNow(Drawable drawable) {
                                    holder.repasImageView.setVisibility(View.VISIBLE);
                                    holder.repasImageView.setImageDrawable(drawable);
                                }

                                @Override
                                public void getDrawableWait(Drawable drawable) {
                                    // An identity check against the Repas object bound when the
                                    // request was made.
                                    if (holder.repasImageView.getTag() != item) {
                                        return;
                                    }
                                    holder.repasImageView.setVisibility(View.VISIBLE);
                                    holder.repasImageView.setImageDrawable(drawable);
                                }
                            });
                }
                holder.date.setText(sdf.format(item.getDate()));

                // Refilled in place because elementAdapter holds this exact list object; replacing
                // it would leave the nested adapter on the old list.
                holder.elementList.clear();
                holder.elementList.addAll(item.getUsedFood());
                holder.elementAdapter.notifyDataSetChanged();

                // Replaced on every bind so that it captures the current item.
                holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.remove).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(context, R.string.remove, Toast.LENGTH_SHORT).show();
                                // Only the database child named by item.id is removed; the
                                // adapter's own list is not changed here.
                                userFoodRef.child(item.id).removeValue();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // Create the AlertDialog object and show it
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Each row creates its nested list, adapter and layout manager once, in the constructor, and
     * reuses them across binds.
     */
    public static class ViewHolderGeneric extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView elementName;
        public final TextView repasName;
        public final ImageView repasImageView;
        public final TextView date;
        public final RecyclerView elementRecycler;
        public final ArrayList<Food> elementList;
        public final ElementSimpleRecyclerViewAdapter elementAdapter;
        private final LinearLayoutManager elementLayoutManager;

        public ViewHolderGeneric(View view) {
            super(view);
            mView = view;
            elementName = view.findViewById(R.id.elementName);
            repasName = view.findViewById(R.id.foodName);
            repasImageView = view.findViewById(R.id.repasImageView);
            date = view.findViewById(R.id.date);
            elementRecycler = view.findViewById(R.id.elementRecycler);
            elementList = new ArrayList<>();
            elementAdapter = new ElementSimpleRecyclerViewAdapter(view.getContext(), elementList);
            elementLayoutManager = new LinearLayoutManager(view.getContext());
            elementRecycler.setLayoutManager(elementLayoutManager);
            elementRecycler.setAdapter(elementAdapter);
            // Tells the nested RecyclerView that its size does not depend on its content.
            elementRecycler.setHasFixedSize(true);

        }
    }
}
