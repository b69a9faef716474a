/*
 * Base for screens that show one MoreInfo entry: the subclass supplies the entry, and both the
 * activity title and the highlighted menu button are derived from it.
 */
package com.peltevio.activities.fragments.generic;

import com.peltevio.models.MoreInfo;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;

public abstract class AbstractTourMoreInfoFragment extends TourAwareMenuFragment {

	@Override
	public MenuButton specifyMenuItemToHighlight(final MenuItemsRepository menuItemsRepository) {
		return getMoreInfo() == null ? null : menuItemsRepository.findViewByMoreInfo(getMoreInfo());
	}

	@Override
	public String specifyActivityTitle() {
		// There is no null check here, unlike the menu lookup. The base class asks for the title
		// during onCreate, so getMoreInfo must already return non-null by then.
		return getMoreInfo().getTitle();
	}
	
	public abstract MoreInfo getMoreInfo();
}
