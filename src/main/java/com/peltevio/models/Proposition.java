/*
 * Maps one proposition row belonging to a Challenge, with its text, an image reference, a flag and
 * an order value.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Proposition {
    
    /**
     * Foreign key to the owning Challenge; with foreignAutoRefresh, ORMLite loads the full
     * Challenge with an extra query whenever a Proposition is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Challenge challenge;
    
    @DatabaseField
    private boolean flag;
    
    @DatabaseField
    private String imageReference;
    
    @DatabaseField
    private int order = 0;
    
    /**
     * Primary key set by the caller rather than generated; it starts at 0, so rows saved without
     * setting it all share that key.
     */
    @DatabaseField(id = true)
    private int propositionID = 0;
    
    @DatabaseField
    private String text;
    
    
    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }


    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    
    public String getImageReference() {
        return imageReference;
    }

    public void setImageReference(String imageReference) {
        this.imageReference = imageReference;
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public int getPropositionID() {
        return propositionID;
    }

    public void setPropositionID(int propositionID) {
        this.propositionID = propositionID;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
