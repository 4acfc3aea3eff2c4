/*
 * Stores one entry in the level list: id, saved score and rating, the two lock flags and an int
 * picture reference, with setters to update them.
 */
package com.evsanor.std.rooms;

public class ObjectLevelList {
    private int id;
    private int score;
    private int rating;
    private boolean locked;
    private boolean adlocked;
    private int picture;

    /**
     * The pic argument is stored as picture; nothing here checks the ranges of the values.
     */
    public ObjectLevelList(int id, int score, int rating, boolean locked, boolean adlocked, int pic) {
        this.id = id;
        this.score = score;
        this.rating = rating;
        this.locked = locked;
        this.adlocked = adlocked;
        this.picture = pic;
    }

    /**
     * Sets score and rating together, for example from a finished ObjectLevel.
     */
    public void update(int score, int rating) {
        this.score = score;
        this.rating = rating;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAdLocked(boolean adlocked) {
        this.adlocked = adlocked;
    }

    public int getId() {
        return this.id;
    }

    public int getScore() {
        return this.score;
    }

    public int getRating() {
        return this.rating;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public boolean getAdLocked() {
        return this.adlocked;
    }

    public int getPicture() {
        return this.picture;
    }
}
