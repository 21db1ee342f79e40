package com.belberen.dulcesjaponeses.model;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.dao.Sweet;
import com.belberen.dulcesjaponeses.data.DatabaseHelper;
import com.belberen.dulcesjaponeses.utils.BitmapRender;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;

/**
 * A fragment representing a single Sweet detail screen.
 *
 * This fragment is either contained in a {@link com.belberen.dulcesjaponeses.model.SweetListActivity}
 * in two-pane mode (on tablets) or a {@link com.belberen.dulcesjaponeses.model.SweetDetailActivity}
 * on handsets.
 */
public class SweetDetailFragment extends Fragment {

    /**
     * Restored from the "SWEET_OBJECT" JSON on recreation, otherwise loaded by the
     * "SELECTED_SWEET" argument; stays null if neither is present, and onCreateView then leaves
     * the image and texts unset.
     */
    private Sweet sweet;

    /**
     * Set just before restoring the saved tab so the tab change that restore causes is not sent as
     * a user event; it is cleared again once the restore is done.
     */
    private boolean tabOrientationChanging;

    public SweetDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes priority over the arguments, so a recreated fragment keeps its sweet
        // without another database read.
        if (savedInstanceState != null) {
            sweet = new Gson().fromJson(savedInstanceState.getString("SWEET_OBJECT"), Sweet.class);
        } else {
            // Assumes arguments were set; a fragment created without a Bundle fails here on
            // getArguments().
            if (getArguments().containsKey("SELECTED_SWEET")) {
                // Load the sweet specified by the fragment arguments from the database.
                DatabaseHelper db = new DatabaseHelper(getActivity());
                sweet = db.getSweetBasicById(getArguments().getInt("SELECTED_SWEET"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Looks the TabHost up through the activity, not this fragment's view, so with no tab host
        // found the selected tab is simply not saved and restore falls back to tab 0.
        TabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
        if (tabHost != null)
            outState.putInt("SELECTED_TAB", tabHost.getCurrentTab());
        // The whole sweet is written as JSON so onCreate can rebuild it without the database; a
        // null sweet is written as Gson's null form.
        outState.putString("SWEET_OBJECT", new Gson().toJson(sweet));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sweet_detail, container, false);

        // Show the sweet content as text if data has been loaded.
        if (sweet != null) {
            ((ImageView) rootView.findViewById(R.id.imgSweet)).setImageBitmap(
                    BitmapRender.decodeSampledBitmapFromResource(getResources(), sweet.getImageResId(), 1));
            ((TextView) rootView.findViewById(R.id.txtSweetTitle)).setText(sweet.getTitle().replace("\n", ""));
            ((TextView) rootView.findViewById(R.id.txtSweetDescription)).setText(sweet.getDescription());
        }

        Resources res = getResources(); // Resource object to get Drawables

        TabHost host = rootView.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added when the TabHost is found by id rather than
        // hosted by a TabActivity.
        host.setup();

        //Tab 1
        TabHost.TabSpec tabInfo = host.newTabSpec("tabInfo");
        tabInfo.setContent(R.id.tabInfo);
        tabInfo.setIndicator("", res.getDrawable(R.drawable.ic_description_black));
        host.addTab(tabInfo);

        //Tab 2
        TabHost.TabSpec tabBuy = host.newTabSpec("tabBuy");
        tabBuy.setContent(R.id.tabBuy);
        tabBuy.setIndicator("", res.getDrawable(R.drawable.ic_shopping_cart_black));
        host.addTab(tabBuy);

        // The listener is attached after both tabs exist, so adding the first tab does not report
        // a change.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Reads sweet without a null check, so a tab change with no loaded sweet throws.
                if (!tabOrientationChanging) {
                    // Set screen name.
                    DulcesJaponeses.tracker.setScreenName("Sweet Detail Screen");

                    // Send an event.
                    DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Sweet").setAction("Tab change").setLabel(
                                    sweet.getName() + " / " + tabId).setValue(1).build()
                    );
                } else {
                    tabOrientationChanging = false;
                }
            }
        });
        // setCurrentTab only fires the listener when the tab actually differs; the flag is cleared
        // afterwards too, so restoring tab 0 does not hide the first real change from tracking.
        if (savedInstanceState != null) {
            tabOrientationChanging = true;
            host.setCurrentTab(savedInstanceState.getInt("SELECTED_TAB", 0));
            tabOrientationChanging = false;
            host.clearFocus();
        }

        rootView.findViewById(R.id.btnEbaySearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uses the title text before its first line break; a title with no "\n" gives
                // indexOf -1 and substring throws. Category id 2 searches for a drink, any other
                // id for a snack.
                i.setData(Uri.parse("http://www.ebay.es/sch/i.html?_nkw=japanese+" +
                        (sweet.getIdCategory() == 2 ? "drink" : "snack") + "+" +
                        sweet.getTitle().substring(0, sweet.getTitle().indexOf("\n")).trim()));

                // Only proceed if some application can handle the intent.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    /* Enhanced Ecommerce Analytics */

                    // Set screen name.
                    DulcesJaponeses.tracker.setScreenName("Sweet Detail Screen");

                    // Send a screen's potential normal buy.
                    DulcesJaponeses.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Sweet")
                            .setAction("Potential buy")
                            .setLabel(sweet.getName())
                            .setProductAction(new ProductAction(ProductAction.ACTION_PURCHASE))
                            .addProduct(new Product()
                                    .setId(String.valueOf(sweet.getId()))
                                    .setName(sweet.getName())
                                    .setCategory(String.valueOf(sweet.getIdCategory()))
                                    .setPrice(10.0)
                                    .setCustomDimension(1, "eBay"))
                            .setValue(1)
                            .build());

                    // Reached only when some activity resolves the intent, so the purchase event
                    // is sent only when the browser can open.
                    startActivity(i);
                }
            }
        });

        return rootView;
    }
}
