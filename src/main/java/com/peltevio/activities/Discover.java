/*
 * Discovery screen that lists tours, loading the first page from TourList when the device is
 * connected and the list is still empty. The activity is its own result, error, item click and
 * connectivity listener. It registers with ConnectivityHelper in onResume and onRestart and
 * unregisters in onPause and onDestroy, and connectivity changes switch between the list and an
 * offline notice. The title bar swaps its search and location buttons for a search box: submitting
 * a keyword or pressing the location button opens SearchTour, and tapping a tour opens TourInfo
 * with its internal ID.
 */
package com.peltevio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TourList;
import com.peltevio.models.Tour;
import com.peltevio.utilities.ConnectivityHelper;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Discover extends BaseActivity implements IAsyncTourListListener
        , IAsyncExceptionListener
        , AdapterView.OnItemClickListener, ConnectivityHelper.OnConnectivityChangeListener {
    private TourAdapter adapter;
    private TextView tvOfflineAlerte;
    private ImageButton ibLeftButton;
    private ImageButton ibRightButton;
    private RelativeLayout rlButtons;
    private RelativeLayout rlSearch;
    private EditText etSearchInput;
    private ImageButton ibSearchClear;
    private ProgressBar progressBar;
    public ListView lvTours;
    /**
     * Sort field, sort direction and paging values passed to TourList.get when the first page is
     * requested; a page holds 10 tours.
     */
    private String mOrderBy = "TopRated";
    private String mOrderDesc = "desc";
    private int mPageSize = 10;
    private int mPageIndex = 0;
    /**
     * Set to true when a TourList request starts and back to false in OnResultReady or
     * ExceptionCaught; onResume checks it so that it does not start a second request while one is
     * pending.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_discover);

        initViewItems();

        // start progress bar
        progressBar.setVisibility(View.VISIBLE);

        initTitleBar();

        // The places/topics header is used only when the showDiscoverButton resource is true; its
        // two buttons open PlacesTopics with reference set to places or topics.
        adapter = new TourAdapter(this, new ArrayList<Tour>(), getRoundedTypeface(), getResources()
                .getBoolean(R.bool.showDiscoverButton) ? TourAdapter.HeaderType.PlacesAndTopics : TourAdapter.HeaderType.Nothing,
                TourAdapter.UpperRightCorner.RatingStars);
        adapter.setBrowsToursPlacesClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                Intent intent = new Intent(getApplicationContext(), PlacesTopics.class);
                intent.putExtra("reference", "places");
                startActivity(intent);
            }
        });

        adapter.setBrowsToursTopicsClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                Intent intent = new Intent(getApplicationContext(), PlacesTopics.class);
                intent.putExtra("reference", "topics");
                startActivity(intent);
            }
        });

        lvTours.setAdapter(adapter);
        // intent to tour info activity on item click
        lvTours.setOnItemClickListener(this);

        // check connectivity and change views based on it
        ConnectivityHelper.getInstance().checkConnectivity(this);

    }

    @Override
    protected int getBackButtonResource() {
        return R.drawable.common_applogo;
    }

    @Override
    protected int getBackButtonBackgroundResource() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // While the search box is open, Back only closes it; a second Back goes to the default
        // handling.
        if (this.rlSearch.getVisibility() == View.VISIBLE) {
            hideSearchBox();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.discover_tours_title);
    }

    // tour info intent
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            Intent intent = new Intent(getApplicationContext(), TourInfo.class);
            // The adapter's tours list is indexed at position - 1, so tapping row 1 opens
            // tours.get(0); any exception, such as an index out of range, is printed and the tap
            // does nothing.
            intent.putExtra("internalTourID", ((TourAdapter) lvTours.getAdapter()).tours.get(position - 1)
                    .getInternalTourID());

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // bind vars with views
    private void initViewItems() {
        lvTours = (ListView) findViewById(R.id.lvTours);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        tvOfflineAlerte = (TextView) findViewById(R.id.tvOfflineAlerte);
        tvOfflineAlerte.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueRegular.otf"));

        // Without the places/topics header, the offline notice is aligned to the top of its
        // parent.
        if (!getResources().getBoolean(R.bool.showDiscoverButton)) {
            ((RelativeLayout.LayoutParams) tvOfflineAlerte.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
        }
    }

    // init title bar buttons and set click listeners to its items
    private void initTitleBar() {
        ibLeftButton = (ImageButton) findViewById(R.id.ibLeftButton);
        ibRightButton = (ImageButton) findViewById(R.id.ibRightButton);

        rlButtons = (RelativeLayout) findViewById(R.id.rlButtons);
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        etSearchInput = (EditText) findViewById(R.id.etSearchInput);
        ibSearchClear = (ImageButton) findViewById(R.id.ibSearchClear);

        // The clear button starts hidden, and the text watcher shows it only while the input holds
        // text.
        ibSearchClear.setVisibility(View.INVISIBLE);

        ibLeftButton.setImageResource(R.drawable.common_actionbar_white_icon_search);

        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchBox();
            }
        });

        ibSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchBox();
            }
        });

        etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // on search click
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // handle search button
                    Intent intent = new Intent(getApplicationContext(), SearchTour.class);
                    // The typed text is sent to SearchTour as Keywords, and it may be empty; it is
                    // read before hideSearchBox runs, because hideSearchBox clears the input.
                    String keyword = v.getText().toString();

                    intent.putExtra("Keywords", keyword);
                    hideSearchBox();

                    // analytics
                    AnalyticsHelper.getInstance().searchByKeyword(keyword);

                    startActivity(intent);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs for Done and every other action.
                return false;
            }
        });

        etSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(etSearchInput.getText().toString())) {
                    ibSearchClear.setVisibility(View.INVISIBLE);
                } else {
                    ibSearchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ibRightButton.setImageResource(R.drawable.common_actionbar_white_icon_location);
        ibRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent tour activity and pass order by and mode arroundme
                Intent intent = new Intent(getApplicationContext(), SearchTour.class);
                intent.putExtra("OrderBy", "Nearest");
                intent.putExtra("Mode", "arroundme");
                startActivity(intent);
            }
        });
    }

    // close search box
    public void hideSearchBox() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(this.etSearchInput.getWindowToken(), 0);

        // The title buttons come back and the text is cleared, so the next showSearchBox opens an
        // empty box.
        rlButtons.setVisibility(View.VISIBLE);
        rlSearch.setVisibility(View.INVISIBLE);
        resetSearchBox();
    }

    // display search box
    public void showSearchBox() {
        rlButtons.setVisibility(View.INVISIBLE);
        rlSearch.setVisibility(View.VISIBLE);
        etSearchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // only will trigger it if no physical keyboard is open
        imm.showSoftInput(etSearchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    // reset search box
    public void resetSearchBox() {
        etSearchInput.setText("");
        ibSearchClear.setVisibility(View.INVISIBLE);
    }

    // adapter add items
    @Override
    public void OnResultReady(final List<Tour> Tours) {

        progressBar.setVisibility(View.INVISIBLE);
        // Clearing isLoading lets onResume start a new load if the adapter is still empty.
        isLoading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each result is appended to the tours already in the adapter instead of replacing
                // them.
                adapter.addTours(Tours);
                adapter.notifyDataSetChanged();
            }
        });

    }

    // exception handler
    @Override
    public void ExceptionCaught(APIException exception) {
        // A failed request hides the progress bar but shows no message; the list stays as it was,
        // and onResume can try again while the adapter is empty.
        isLoading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is prepared for teardown, and this activity is removed from
        // ConnectivityHelper's listeners.
        adapter.prepareDestroy();

        ConnectivityHelper.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the search box on pause means the screen comes back with the title buttons
        // showing; the connectivity listener removed here is added again in onResume and
        // onRestart.
        hideSearchBox();

        ConnectivityHelper.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {

        // The listener is registered first; then, if the list is empty, the device is connected
        // and no request is pending, the connected branch of OnConnectivityChangeListened runs
        // directly to load the first page.
        ConnectivityHelper.getInstance().addListener(this);

        if (this.adapter.isEmpty() && ConnectivityHelper.getInstance().isConnected() && !isLoading) {
            OnConnectivityChangeListened(true);
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        ConnectivityHelper.getInstance().addListener(this);

        super.onRestart();
    }

    /* check connectivity and change icons */
    @Override
    public void OnConnectivityChangeListened(boolean isConnected) {
        if (isConnected) {

            // A request is made only while the adapter has no tours, so reconnecting with a filled
            // list only restores the views and buttons.
            if (this.adapter.isEmpty()) {
                // call peltevio
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
                TourList peltevio = new TourList(this, this);
                // Results arrive in OnResultReady and failures in ExceptionCaught, because this
                // activity is passed as both listeners.
                peltevio.get("0", "0", "0", "0", "0", "0", 0, 0, 0, mPageSize, mPageIndex, mOrderBy, mOrderDesc, "");
            }

            this.lvTours.setVisibility(View.VISIBLE);
            tvOfflineAlerte.setVisibility(View.GONE);
            ibLeftButton.setEnabled(true);
            ibRightButton.setEnabled(true);
        } else {
            // The toast appears on every disconnected notification, and the search and location
            // buttons stay disabled until a connected notification.
            Toast.makeText(getApplicationContext(), R.string.toast_check_connection, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
            ibLeftButton.setEnabled(false);
            ibRightButton.setEnabled(false);
            // Tours already shown stay visible while offline; the offline notice appears only when
            // there is nothing to show.
            if (adapter == null || adapter.isEmpty()) {
                tvOfflineAlerte.setVisibility(View.VISIBLE);
            }
        }

    }


	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_discover);
	}

}
