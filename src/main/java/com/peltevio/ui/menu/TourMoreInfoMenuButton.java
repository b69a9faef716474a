/*
 * Drawer button built for one MoreInfo, whose title it shows. It stores the MoreInfo as its view
 * tag so MenuItemsRepository.findViewByMoreInfo can map back from a model object. A click opens a
 * transport or a generic more-info fragment, chosen by the item's type. A search test hides the
 * button unless its accent-stripped, lower-cased title contains the lower-cased query.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.view.View;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.TourGenericMoreInfoFragment;
import com.peltevio.activities.fragments.TourTransportMoreInfoFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.MoreInfo;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.utilities.utils.C;

import java.text.Normalizer;

public class TourMoreInfoMenuButton extends MenuButton {
    private MoreInfo moreInfo;

    public TourMoreInfoMenuButton(Context context, MoreInfo moreInfo) {
        super(context);
        // The tag lets findViewByMoreInfo match this button by MoreInfo ID.
        this.asView().setTag(moreInfo);
        this.moreInfo = moreInfo;
        menuLabelTextView.setText(moreInfo.getTitle());
        // set icon
        menuIconTextView.setBackgroundResource(
                C.API.MORE_INFO_ICON_TO_ICON_RES_ID.get(moreInfo.getIcon()));
    }

    @Override
    public void onClick(View v) {
        WithMenuDrawerActivity activity = (WithMenuDrawerActivity) context;
        activity.reloadContentView(chooseFragmentToOpenBasedOnType());
    }

    private TourAwareMenuFragment chooseFragmentToOpenBasedOnType() {
        // Exact, case-sensitive match on "Transport"; a null type or any other value opens the
        // generic fragment.
        return "Transport".equals(moreInfo.getType()) ?
                new TourTransportMoreInfoFragment(moreInfo.getId()) :
                new TourGenericMoreInfoFragment(moreInfo.getId());
    }

    @Override
    public boolean matchesWithSearchInput(String searchInput) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex
        // removes the marks: "Café" becomes "Cafe", then "cafe". The query is only lower-cased, so
        // "caf" matches but "café" does not.
        String normlizedValue =
                Normalizer.normalize(moreInfo.getTitle(), Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                        .toLowerCase();
        boolean matches = normlizedValue.contains(searchInput.toLowerCase());
        // An empty query matches every title, so clearing the search makes every button visible
        // again.
        this.asView().setVisibility(matches ? View.VISIBLE : View.GONE);
        return matches;
    }
}
