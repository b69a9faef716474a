/*
 * Maps a trigger row for a stop, holding a trigger type and its value as text.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class StopTrigger implements Serializable{

	/**
	 * The database assigns this on insert, so it stays 0 on a new object until ORMLite creates the
	 * row.
	 */
	@DatabaseField(generatedId=true)
	private int id;
	
	/**
	 * Stored as its own column next to the foreign Stop reference; the setters change each
	 * independently, so nothing here keeps them in step.
	 */
	@DatabaseField
	private long stopId;
	
	@DatabaseField
	private String triggerType;
	
	@DatabaseField
	private String value;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Stop Stop;
	

	public long getStopId() {
		return stopId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Stop getStop() {
		return Stop;
	}

	public void setStop(Stop stop) {
		Stop = stop;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
}
