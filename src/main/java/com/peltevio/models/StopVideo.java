/*
 * Maps one video attached to a stop: title, description, credit, the encoded file name, a duration
 * and a sort position, linked to its Stop by a foreign key.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class StopVideo implements Serializable {
	
	/**
	 * Fixed, so a serialized StopVideo still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 4136734066164684051L;

	/**
	 * Primary key given by the caller, not generated; ORMLite uses the field names, capitalised as
	 * written, as column names.
	 */
	@DatabaseField (id=true)
	private long VideoId;
	
	@DatabaseField
	private String Title;
	
	@DatabaseField
	private String Description;
	
	@DatabaseField
	private String Credit;
	
	@DatabaseField
	private String EncodedBlobFileName;
	
	@DatabaseField
	private int Duration;
	
	@DatabaseField
	private int Order;
	
	/**
	 * Auto-refreshed, so reading a video also loads its Stop with a further query.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh=true)
	private Stop Stop;

	public long getVideoId() {
		return VideoId;
	}

	public void setVideoId(long videoId) {
		VideoId = videoId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCredit() {
		return Credit;
	}

	public void setCredit(String credit) {
		Credit = credit;
	}

	public String getEncodedBlobFileName() {
		return EncodedBlobFileName;
	}

	public void setEncodedBlobFileName(String encodedBlobFileName) {
		this.EncodedBlobFileName = encodedBlobFileName;
	}
	
	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}
	
	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public Stop getStop() {
		return Stop;
	}

	public void setStop(Stop stop) {
		Stop = stop;
	}

	

}
