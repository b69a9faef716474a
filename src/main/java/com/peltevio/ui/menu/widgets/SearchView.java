/*
 * Search header widget that swaps between a button row and a text field, tints its search icon
 * while text is present and hands accent-stripped, lower-cased input to a listener. The
 * constructor loads the icon and colour, and onFinishInflate then finds the child views and wires
 * the clear, search and exit buttons, so the layout must contain every id it looks up. Each text
 * change runs onTextChanged, which picks the listener's empty or non-empty callback.
 */
package com.peltevio.ui.menu.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.utilities.utils.KeyboardUtils;

import java.text.Normalizer;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher {
	
	public static interface SearchInputChangeListener {
		
		/**
		 * Default no-op listener, so onTextChanged can call the listener without a null check; for
		 * the same reason setSearchInputChangeListener must not be given null.
		 */
		SearchInputChangeListener NULL = new SearchInputChangeListener() {
			
			@Override
			public void onSearchInputNonEmpty(CharSequence currentSearchInput) {
				
			}
			
			@Override
			public void onSearchInputEmpty() {
				
			}
		};
		
		public void onSearchInputNonEmpty(CharSequence currentSearchInput);
		public void onSearchInputEmpty();
	}

	private EditText inputEditText;
	private ImageButton clearInputButton;
	private RelativeLayout header_button_layout;
	private LinearLayout header_search_layout;
	private Button btnExit;
	private SearchInputChangeListener searchInputChangeListener = SearchInputChangeListener.NULL;
	/**
	 * Loaded once in the constructor and set as the field's left drawable; this same instance is
	 * tinted and cleared in onTextChanged.
	 */
	private final Drawable searchIconDrawable;
	private final int orangeColor;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getContext().getResources();
		searchIconDrawable = resources.getDrawable(R.drawable.model_tourpages_icon_search);
		orangeColor = resources.getColor(R.color.g_orange);
	}

	/**
	 * Must run after inflation, since inputEditText is set in onFinishInflate; clearing the text
	 * fires onTextChanged, so the listener receives onSearchInputEmpty.
	 */
	public void onInit() {
		inputEditText.setText("");
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inputEditText = (EditText) findViewById(R.id.g_id_et_search_input);
		clearInputButton = (ImageButton) findViewById(R.id.g_id_ib_search_clear);
		clearInputButton.setOnClickListener(this);
		inputEditText.setCompoundDrawablesWithIntrinsicBounds(searchIconDrawable, null, null, null);
		inputEditText.addTextChangedListener(this);
		
		header_button_layout = (RelativeLayout) findViewById(R.id.header_button_layout);
		header_search_layout = (LinearLayout) findViewById(R.id.header_search_layout);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the hosting context to be a WithMenuDrawerActivity;
				// prepareDestroy runs before finish.
				getWithMenuDrawerActivity().prepareDestroy();
				getWithMenuDrawerActivity().finish();
			}
		});
		
		ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the two headers so exactly one of them is visible after each tap.
				if(header_button_layout.getVisibility() == View.VISIBLE){
					header_button_layout.setVisibility(View.GONE);
					header_search_layout.setVisibility(View.VISIBLE);				
				} else {
					header_button_layout.setVisibility(View.VISIBLE);
					header_search_layout.setVisibility(View.GONE);
				}
			}
		});
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence string, int start, int lengthBefore, int lengthAfter) {
		// Without an icon drawable the listener is never notified.
		if (searchIconDrawable != null) {
			if (TextUtils.isEmpty(string)) {
				searchIconDrawable.clearColorFilter();
				searchInputChangeListener.onSearchInputEmpty();
			} else {
				// MULTIPLY tints the icon orange while there is input; the text passed on is
				// NFD-decomposed, combining marks removed and lower-cased in the default locale,
				// so "Café" arrives as "cafe".
				searchIconDrawable.setColorFilter(orangeColor, PorterDuff.Mode.MULTIPLY);
				// strip diacritics so the search ignores accents
				searchInputChangeListener.onSearchInputNonEmpty(Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//no-op
	}

	@Override
	public void afterTextChanged(Editable s) {
		//no-op
	}
	
	public void setSearchInputChangeListener(SearchInputChangeListener searchInputChangeListener) {
		this.searchInputChangeListener = searchInputChangeListener;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.g_id_ib_search_clear: {
				// The keyboard is hidden first, then clearing the text triggers onSearchInputEmpty
				// through onTextChanged before the button row returns.
				looseFocus();
				inputEditText.setText("");
				header_button_layout.setVisibility(View.VISIBLE);
				header_search_layout.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	public void looseFocus() {
		KeyboardUtils.hideKeyboard(getContext(),inputEditText);
	}
	
	/**
	 * Throws ClassCastException if the view's context is not a WithMenuDrawerActivity.
	 */
	private WithMenuDrawerActivity getWithMenuDrawerActivity() {
		return ((WithMenuDrawerActivity)getContext());
	}
}
