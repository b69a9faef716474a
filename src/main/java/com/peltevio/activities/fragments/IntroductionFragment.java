/*
 * Shows the current tour's introduction: its presentation text, italic and scrollable, and an
 * italic author signature, both in the Georgia font from the assets. onCreate stores the Tour,
 * then onCreateView inflates the layout, runs init to load the font and find the views, and runs
 * bind to fill them. Because bind reads the Tour, onCreate must have run before the view is
 * created.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint("ValidFragment")
public class IntroductionFragment extends TourAwareMenuFragment {

    // Data
    private Tour tour;

    // UI
    private TextView tvTourPresentation;
    private TextView tvTourAuthor;
    private Typeface georgia;

    public static final IntroductionFragment newInstance() {
        IntroductionFragment f = new IntroductionFragment();
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tour = TourRepository.getInstance().getCurrentTour();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tourpages_introduction, container,false);
        init(v);
        bind();
        return v;
    }

    private void init(View v){
        // The font is loaded from the assets again each time the view is created.
        this.georgia = Typeface.createFromAsset(getActivity().getAssets(), "fonts/georgia.ttf");
        this.tvTourPresentation = (TextView) v.findViewById(R.id.tvTourPresentation);
        this.tvTourAuthor = (TextView) v.findViewById(R.id.tvTourAuthor);
        this.tvTourPresentation.setTypeface(georgia);
        this.tvTourAuthor.setTypeface(georgia);
    }

    private void bind(){
        // The presentation holds escaped line breaks; turn them into real ones
        String prez = tour.getPresentation().replace("\\n", "\n");
        Spannable spannable = new SpannableStringBuilder(prez);
        StyleSpan italic = new StyleSpan(Typeface.ITALIC);
        // The span covers the whole text from 0 to its length, and INCLUSIVE_INCLUSIVE keeps text
        // inserted at either end italic too.
        spannable.setSpan(italic, 0, prez.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTourPresentation.setText(spannable, TextView.BufferType.SPANNABLE);
        // This lets the TextView scroll a long presentation by itself, without a ScrollView around
        // it.
        tvTourPresentation.setMovementMethod(new ScrollingMovementMethod());
        // The name is HTML-escaped before it is wrapped in <i>, so "A & B" is encoded to "A &amp;
        // B" and shows as "- A & B" in italic; String.valueOf turns a null name into "null".
        tvTourAuthor.setText(Html.fromHtml("<i>- " + TextUtils.htmlEncode(String.valueOf(tour.getAuthorDisplayName())) + "</i>"));
    }

    @Override
    public MenuButton specifyMenuItemToHighlight(
            MenuItemsRepository menuItemsRepository) {
        return menuItemsRepository.INTRODUCTION;
    }

    @Override
    public String specifyActivityTitle() {
        return getActivity().getString(R.string.menu_introduction);
    }

    @Override
    public String getScreenPath() {
        return getString(R.string.path_analytics_player_introduction);
    }


}
