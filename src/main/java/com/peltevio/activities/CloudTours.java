/*
 * Shows the signed-in user's cloud tours in a list and opens a QR code screen for a tapped tour.
 * onCreate reads the optional showDownloaded flag, sets up the views and adapter, then loads the
 * user from DatabaseManager and asks MyDownloadedTours for the tours only when a user exists. The
 * result comes back through a listener, is synced through TourHelper and is pushed to the adapter
 * on the UI thread, while request failures come back through ExceptionCaught.
 */
package com.peltevio.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.MyDownloadedTours;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Tour;
import com.peltevio.models.User;

import java.util.ArrayList;
import java.util.List;

public class CloudTours extends BaseActivity implements IAsyncExceptionListener {
    private List<Tour> tours;
    private TourAdapter adapter;
    private ListView lvCloudTours;
    private User user;
    private Typeface rounded;
    private ProgressBar progressBar1;
    private TextView tvTitleBarText;
    /**
     * When true, taken from the showDownloaded intent extra, the list shows the server result as
     * received instead of the list returned by TourHelper's sync.
     */
    private boolean showDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_tours);

        // if we have showDownloaded data
        if (getIntent().hasExtra("showDownloaded")) {
            this.showDownloaded = getIntent().getBooleanExtra("showDownloaded", false);
        }

        // init must run before bind, because bind gives the adapter the empty tours list and font
        // that init creates and attaches it to the list view init looks up.
        init();

        bind();

        // Without a stored user no request is made and the list stays empty.
        user = DatabaseManager.getInstance().getUser();

        if (user != null) {
            callAPI();
        }

    }

    private void init() {
        lvCloudTours = (ListView) findViewById(R.id.lvTours);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        rounded = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");

        tvTitleBarText = (TextView) findViewById(R.id.tvTitleBarText);
        tvTitleBarText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_actionbar_white_icon_glass, 0, 0, 0);

        tours = new ArrayList<Tour>();

    }

    private void bind() {
        adapter = new TourAdapter(this, tours, rounded, TourAdapter.HeaderType.Nothing,
                TourAdapter.UpperRightCorner.RatingStars);
        lvCloudTours.setAdapter(adapter);

        lvCloudTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires this activity to be hosted inside a MyToursGroup, and the QR
                // screen is started through that parent.
                MyToursGroup parentgroup = (MyToursGroup) getParent();

                Intent intent = new Intent(getApplicationContext(), ShowQRCode.class);
                // The adapter is read at position - 1, so tapping list row 3 passes the tour at
                // adapter index 2.
                intent.putExtra("tour", (Tour) adapter.getItem(position - 1));
                parentgroup.startActivity(intent);
            }
        });
    }

    private void callAPI() {
        MyDownloadedTours api2 = new MyDownloadedTours(new IAsyncTourListListener() {
            @Override
            public void OnResultReady(List<Tour> res) {
                // A null or empty result is ignored, leaving the current list as it is.
                if (res != null && res.size() > 0) {
                    TourHelper.init(getApplicationContext());
                    // The sync runs on every non-empty result; with showDownloaded set, its return
                    // value is then replaced by the raw result, so only the displayed list
                    // differs.
                    tours = TourHelper.getInstance().syncTours(res, null);

                    if (showDownloaded) {
                        tours = res;
                    }

                    // Adapter and progress bar changes are posted with runOnUiThread, so they run
                    // on the UI thread whatever thread delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setTours(tours);
                            adapter.notifyDataSetChanged();

                            progressBar1.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, this);

        api2.get();
    }

    /**
     * A failed request hides the progress bar and shows a short message.
     */
    @Override
    public void ExceptionCaught(APIException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar1.setVisibility(View.GONE);
                Toast.makeText(CloudTours.this, R.string.dialog_unknown_error_message, Toast.LENGTH_LONG).show();
            }
        });
    }

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_cloud_tours);
	}
}
