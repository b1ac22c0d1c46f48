/*
 * Screen for entering a meal and listing saved ones. Changing the age spinner reloads the element
 * rows from per-age resource arrays. Picking a picture uploads a reduced JPEG to Firebase Storage
 * and stores its id in `currentRepasId`. Save pushes a new `Repas` under `mamadish/food/<id>`. A
 * child listener on that same node fills the meal list, so saved meals show up through the
 * listener, not through the save handler. The listener is added in `onCreateView` and removed in
 * `onDestroyView`.
 */
package mibelio.mamadish.fragment;

import mibelio.mamadish.R;
import mibelio.mamadish.data.Food;
import mibelio.mamadish.data.Preferences;
import mibelio.mamadish.data.Repas;
import mibelio.mamadish.tools.Buffer;
import mibelio.mamadish.tools.ElementRecyclerViewAdapter;
import mibelio.mamadish.tools.ImageSelect;
import mibelio.mamadish.tools.ImageTool;
import mibelio.mamadish.tools.RepasRecyclerViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class FoodFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private ElementRecyclerViewAdapter elementAdapter;
    private Spinner ageSpinner;
    private Spinner typeSpinner;
    private EditText foodNameTextView;
    private Button saveButton;
    private Button pictureButton;
    private ImageView repasImageView;
    private RecyclerView elementRecyclerView;
    private RecyclerView repasRecyclerView;
    private ArrayList<Food> elementList;
    private ArrayList<Repas> repasList;
    private FirebaseDatabase database;
    private DatabaseReference userFoodRef;
    private RepasRecyclerViewAdapter repasAdapter;
    private LinearLayoutManager elementLayoutManager;
    private LinearLayoutManager repasLayoutManager;
    private ChildEventListener eventListener;
    /**
     * Image id stored in the next saved meal's `foodPicture`. It stays "0" until a picture result
     * arrives and then keeps the latest id for every later save.
     */
    private String currentRepasId = "0";


    /**
     * Puts the column count in the arguments bundle so that `onCreate` can read it back after the
     * fragment is recreated.
     */
    public static FoodFragment newInstance(int columnCount) {
        FoodFragment fragment = new FoodFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_food, container, false);
        setHasOptionsMenu(true);

        ageSpinner = view.findViewById(R.id.ageSelect);
        typeSpinner = view.findViewById(R.id.typeSpinner);
        foodNameTextView = view.findViewById(R.id.foodNameEditText);
        elementRecyclerView = view.findViewById(R.id.elementList);
        saveButton = view.findViewById(R.id.saveButton);
        pictureButton = view.findViewById(R.id.pictureButton);
        repasImageView = view.findViewById(R.id.repasImageView);
        repasRecyclerView = view.findViewById(R.id.repasList);
        // The adapters get these exact list instances, so later changes must go to these lists,
        // followed by a notify call.
        elementList = new ArrayList<>();
        repasList = new ArrayList<>();

        elementAdapter = new ElementRecyclerViewAdapter(getContext(), elementList);
        elementLayoutManager = new LinearLayoutManager(getContext());
        elementRecyclerView.setLayoutManager(elementLayoutManager);
        elementRecyclerView.setAdapter(elementAdapter);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        elementRecyclerView.setHasFixedSize(true);
        elementAdapter.notifyDataSetChanged();
        repasAdapter = new RepasRecyclerViewAdapter(getContext(), repasList);
        repasLayoutManager = new LinearLayoutManager(getContext());
        repasRecyclerView.setLayoutManager(repasLayoutManager);
        repasRecyclerView.setAdapter(repasAdapter);
        repasRecyclerView.setHasFixedSize(true);
        database = FirebaseDatabase.getInstance();
        // The instance token becomes the user id, both for the database path below and for the
        // storage path. It may be null, and the upload path checks for that.
        Preferences.id = FirebaseInstanceId.getInstance().getToken();
        userFoodRef = database.getReference(Preferences.APPBASENAME + "/food/" + Preferences.id);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), R.string.save, Toast.LENGTH_SHORT).show();
                // The spinners' current labels go in as age and type, and the constructor stamps
                // the current time. `push` adds a child with a generated unique key; the child
                // listener then adds the meal to the list.
                Repas repas = new Repas(ageSpinner.getSelectedItem().toString(), typeSpinner.getSelectedItem().toString());
                // The meal keeps references to the current `Food` rows, not copies.
                repas.addElement(elementList);
                repas.foodName = foodNameTextView.getText().toString();
                repas.foodPicture = currentRepasId;
                repas.userID = Preferences.id;
                userFoodRef.push().setValue(repas);
            }
        });

        pictureButton.setOnClickListener(new ImageSelect(this, 0));

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection, including the first one made when the spinner is set up,
                // rebuilds the element rows for that age index.
                setElements(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        eventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                Log.i("Database", "getValue:" + dataSnapshot);
                try {
                    String id = dataSnapshot.getKey();
                    Repas repas = dataSnapshot.getValue(Repas.class);
                    repas.id = id;
                    repasList.add(0, repas);
                    repasAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.i("Database", "getValue:" + dataSnapshot);
                try {
                    String id = dataSnapshot.getKey();
                    Repas repas = null;
                    for(Repas repas2 : repasList) {
                        // Matches by key, with a null key matching only a null id.
                        if(id == repas2.id || (id != null && id.equals(repas2.id))) {
                            repas = repas2;
                            break;
                        }
                    }
                    // When no meal matches, `repas` is null. `repasList` never holds null, so
                    // `remove` then changes nothing.
                    repasList.remove(repas);
                    repasAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {

            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        userFoodRef.orderByChild("date").addChildEventListener(eventListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView registers a new listener for its own list.
        userFoodRef.orderByChild("date").removeEventListener(eventListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Si l'utilisateur ne choisit pas d'image ne rien faire
        if(resultCode == 0) return;
        // The id is "repas-" followed by `Date.toString()` and the request code, so request code 0
        // adds a trailing "0". It is assigned before decoding and upload, so a later save stores
        // it whatever the upload's outcome.
        currentRepasId = "repas-" + new Date() + String.valueOf(requestCode);
        //Envoyer l'image au serveur
        Uri selectedImageUri = data.getData();
        try {
            Bitmap bitmap = ImageTool.reduce(getContext(), selectedImageUri, 800);
            // If decoding failed or no user id exists yet, an error is shown and nothing is
            // uploaded.
            if(bitmap == null || Preferences.id == null) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                return;
            }

            // The storage path is built from the user id and `currentRepasId`, the same id that
            // Save writes into `foodPicture`.
            StorageReference imageRef = FirebaseStorage.getInstance().getReference().child(Buffer.getImageUrl(Preferences.id, currentRepasId));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality is on the 0–100 scale of `Bitmap.compress`.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            UploadTask uploadTask = imageRef.putBytes(baos.toByteArray());
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The upload finishes asynchronously, so the fragment may already be detached
                    // and have no context.
                    Context context = getContext();
                    if(context == null) {
                        return;
                    }
                    try {
                        Toast.makeText(context, R.string.sendImage, Toast.LENGTH_LONG).show();
                        repasImageView.setVisibility(View.VISIBLE);
                        // Shows the local picked image, not a copy downloaded from Storage.
                        repasImageView.setImageURI(selectedImageUri);
                    } catch (Exception | Error e) {
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception | Error e) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Each of the three top-level arrays holds, at index `agePosition`, the resource id of a
     * per-age array: names, minimums or maximums. A missing or non-resource entry gives 0, and
     * that array stays empty. The loop follows the names' length, so the min and max arrays must
     * be at least as long.
     */
    private void setElements(int agePosition) {
        TypedArray tmpElements = getResources().obtainTypedArray(R.array.elements);
        String[] elements = new String[0];
        int elementId = tmpElements.getResourceId(agePosition, 0);
        if (elementId > 0) {
            elements = getResources().getStringArray(elementId);
        }
        // Each `TypedArray` must be recycled before the variable is reused for the next array.
        tmpElements.recycle();

        tmpElements = getResources().obtainTypedArray(R.array.elementMinValue);
        int[] elementsMin = new int[0];
        elementId = tmpElements.getResourceId(agePosition, 0);
        if (elementId > 0) {
            elementsMin = getResources().getIntArray(elementId);
        }
        tmpElements.recycle();

        tmpElements = getResources().obtainTypedArray(R.array.elementMaxValue);
        int[] elementsMax = new int[0];
        elementId = tmpElements.getResourceId(agePosition, 0);
        if (elementId > 0) {
            elementsMax = getResources().getIntArray(elementId);
        }
        tmpElements.recycle();

        // Clears the list in place, because the adapter holds this same instance. Rows built for
        // an earlier age are discarded, including values already typed into them.
        elementList.clear();
        for(int i = 0; i < elements.length; ++i) {
            elementList.add(new Food(elements[i], elementsMin[i], elementsMax[i]));
        }

        elementAdapter.notifyDataSetChanged();
    }
}
