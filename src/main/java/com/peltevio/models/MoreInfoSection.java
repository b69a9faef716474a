/*
 * Holds one entry row of practical information as an ORMLite table. Each row points back to its
 * MoreInfo page, and that page's foreign collection reads its sections back through this link. A
 * section is linked to its page through setMoreInfo, and the fields of the kind that does not
 * apply are simply not read.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of a MoreInfo page. A generic entry uses title, url and sectionDescription; a
 * transport entry uses transportType, lineNumber and station.
 */
@DatabaseTable
public class MoreInfoSection {

	/**
	 * The database assigns this on insert, and no getter exposes it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String title;

	@DatabaseField
	private String url;

	@DatabaseField
	private String sectionDescription;

	@DatabaseField
	private String transportType;

	@DatabaseField
	private String lineNumber;

	@DatabaseField
	private String station;

	/**
	 * Auto-refreshed on read, so the parent page's fields are loaded along with the section.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private MoreInfo moreInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSectionDescription() {
		return sectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public void setMoreInfo(MoreInfo moreInfo) {
		this.moreInfo = moreInfo;
	}
}
