package com.belberen.dulcesjaponeses.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.belberen.dulcesjaponeses.dao.Sweet;
import com.belberen.dulcesjaponeses.data.DatabaseHelper;
import com.belberen.dulcesjaponeses.model.adapters.SweetListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list fragment representing a list of Sweets. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link SweetDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class SweetListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position. Only used on tablets.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Sorted list backing the adapter; positions from clicks index into it, so its order must
     * match the adapter.
     */
    ArrayList<Sweet> lstSweets;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(Integer sweetId);
    }

    /**
     * A dummy implementation of the {@link com.belberen.dulcesjaponeses.model.SweetListFragment.Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Integer sweetId) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SweetListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatabaseHelper db = new DatabaseHelper(getActivity());
        // Expects "CATEGORY_ID" in the hosting activity's intent extras; missing extras throw
        // here.
        lstSweets = db.getSweetsOfCategory(getActivity().getIntent().getExtras().getInt("CATEGORY_ID"));

        // Sort by title ascending
        Collections.sort(lstSweets, new Comparator<Sweet>() {
            @Override
            public int compare(Sweet one, Sweet other) {
                return one.getTitle().compareToIgnoreCase(other.getTitle());
            }
        });

        setListAdapter(new SweetListAdapter(getActivity(), lstSweets));
        // The retained instance keeps the loaded list across configuration changes, so the
        // database query runs once per fragment rather than once per rotation.
        setRetainInstance(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast at attach, so onListItemClick can call mCallbacks without checking its
            // type.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // The retained instance outlives its activity, so its rows are rebuilt on the new one.
        if (lstSweets != null) {
            setListAdapter(new SweetListAdapter(activity, lstSweets));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected(lstSweets.get(position).getId());

        /* Enhanced Ecommerce Analytics */

        // Set screen name.
        DulcesJaponeses.tracker.setScreenName("Sweet List Screen");

        // Send an event with a product impression.
        DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Sweet")
                .setAction("View")
                .setLabel(lstSweets.get(position).getName())
                .addImpression(
                        new Product()
                                .setId(String.valueOf(lstSweets.get(position).getId()))
                                .setName(lstSweets.get(position).getName())
                                .setPrice(10.0),
                        "Japanese Sweets")
                .setValue(1)
                .build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real position is saved; onViewCreated restores only when the key exists.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row; any other value checks that row,
     * which the single-choice mode then activates.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
