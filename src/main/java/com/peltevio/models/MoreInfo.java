package com.peltevio.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of practical information attached to a tour, of type "Generic" (links and text) or
 * "Transport" (lines and stations). Its entries are MoreInfoSection rows.
 */
@DatabaseTable
public class MoreInfo {

	/**
	 * The database assigns this on insert; the API sends no id.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int categoryID;

	/**
	 * Key of C.API.MORE_INFO_ICON_TO_ICON_RES_ID.
	 */
	@DatabaseField
	private int icon;

	@DatabaseField
	private int order;

	@DatabaseField
	private String type;

	@DatabaseField
	private String title;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Tour tour;

	@ForeignCollectionField
	private ForeignCollection<MoreInfoSection> moreInfoSections;

	/**
	 * Not persisted: the sections parsed from the API, stored by DatabaseManager.AddMoreInfo.
	 */
	private List<MoreInfoSection> moreInfoSectionList;

	public int getId() {
		return id;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Tour getTour() {
		return tour;
	}

	public void setTour(Tour tour) {
		this.tour = tour;
	}

	/**
	 * A new list copied from the stored collection, empty when there is none.
	 */
	public List<MoreInfoSection> getMoreInfoSections() {
		ArrayList<MoreInfoSection> sections = new ArrayList<MoreInfoSection>();
		if (moreInfoSections != null) {
			for (MoreInfoSection item : moreInfoSections) {
				sections.add(item);
			}
		}
		return sections;
	}

	public List<MoreInfoSection> getMoreInfoSectionList() {
		return moreInfoSectionList == null ? new ArrayList<MoreInfoSection>() : moreInfoSectionList;
	}

	public void setMoreInfoSectionList(List<MoreInfoSection> moreInfoSectionList) {
		this.moreInfoSectionList = moreInfoSectionList;
	}
}
