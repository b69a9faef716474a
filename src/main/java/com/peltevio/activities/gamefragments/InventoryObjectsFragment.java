/*
 * Lists the tour's artefact challenges that are no longer pending and shows a details dialog for
 * the ones the player has earned. initView splits the artefacts into a shown list and a count of
 * those still undiscovered, and hands both to ObjectListAdapter. bindView then attaches the
 * adapter, with this fragment as click listener.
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

import java.util.ArrayList;
import java.util.List;

public class InventoryObjectsFragment extends AbsctactInventoryFragment
		implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ObjectListAdapter adapter;
	private List<Challenge> challenges;
	private int stillNotDiscovered = 0;

	@Override
	public View onCreateInventoryContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_fragment_inventory_objects,
				null);
		initView(view);
		bindView(view);
		return view;
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		challenges = new ArrayList<Challenge>();
		// Reset so that a view recreated on the same fragment instance does not add to the
		// previous count.
		stillNotDiscovered = 0;
		for (Challenge challenge : getTour().getArtefacts()) {
			// NOT_STARTED and IN_PROGRESS artefacts are only counted; every other status, FAILED
			// included, is listed.
			if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.NOT_STARTED
					|| challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.IN_PROGRESS) {
				stillNotDiscovered++;
			} else {
				challenges.add(challenge);
			}
		}
		adapter = new ObjectListAdapter(getActivity(), challenges,
				stillNotDiscovered, getRounded());
	}

	private void bindView(View view) {

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same rule as the one for a won object: accomplished, or failed with
		// isGiveObjectOnFailure. View type 0 limits taps to challenge rows.
		if (adapter.getItemViewType(position) == 0
				&& (adapter.getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || adapter
						.getItem(position).getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED
						&& adapter.getItem(position)
								.isGiveObjectOnFailure())) {
			DialogUtils.createInventoryObjectDetailsDialog(getActivity(),
					adapter.getItem(position), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, getRounded()).show();
		}
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_inventory_objects);
	}

}
