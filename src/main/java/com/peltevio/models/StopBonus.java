package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Extra content of a stop (a file with a title, description and credits). parameters holds the
 * type-specific settings as the API sends them.
 */
@DatabaseTable
public class StopBonus implements Serializable {

	/**
	 * The primary key is supplied by the API.
	 */
	@DatabaseField(id = true)
	private int bonusId;

	/**
	 * Stored separately from the Stop reference below, as in StopTrigger.
	 */
	@DatabaseField
	private long stopId;

	@DatabaseField
	private String type;

	@DatabaseField
	private String filename;

	@DatabaseField
	private String title;

	@DatabaseField
	private String description;

	@DatabaseField
	private String credits;

	@DatabaseField
	private String parameters;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Stop stop;

	public int getBonusId() {
		return bonusId;
	}

	public void setBonusId(int bonusId) {
		this.bonusId = bonusId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
