/*
 * Lists the tour's message challenges through ObjectListAdapter and opens a details dialog when
 * the player taps a message they have earned. onCreateInventoryContent inflates the layout,
 * initView builds the adapter, and bindView then attaches it, so initView must run first.
 */
package com.peltevio.activities.gamefragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.game.ObjectListAdapter;
import com.peltevio.models.Challenge;
import com.peltevio.utilities.utils.DialogUtils;

public class InventoryMessagesFragment extends AbsctactInventoryFragment
		implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ObjectListAdapter adapter;

	@Override
	public View onCreateInventoryContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_fragment_inventory_messages,
				null);
		initView(view);
		bindView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// The third argument is 0 here, where the objects inventory passes its count of
		// undiscovered items.
		adapter = new ObjectListAdapter(getActivity(), getTour().getMessages(),
				0, getRounded());
	}

	private void bindView(View view) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows of view type 0 open, and only when the challenge was accomplished, or failed
		// with the object given on failure; the && binds before ||.
		if (adapter.getItemViewType(position) == 0
				&& (adapter.getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || adapter
						.getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED
						&& adapter.getItem(position)
								.isGiveObjectOnFailure())) {
			// The dialog's click listener does nothing, and null is passed where the objects
			// inventory passes getRounded().
			DialogUtils.createInventoryObjectDetailsDialog(getActivity(),
					adapter.getItem(position), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, null).show();
		}
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_inventory_messages); 
	}

}
