package com.evsanor.std.rooms;

/**
 * One difference of a level, in the picture's own pixels until scaleBy converts it to the
 * displayed size. Type 0 is a circle of the given radius, any other type a rectangle of the given
 * width and height; x and y are the centre either way.
 */
public class ObjectDifference {
    private int type;
    private float x;
    private float y;
    private float radius;
    private float width;
    private float height;
    private boolean finded;
    private boolean hinted;

    public ObjectDifference(int type, float x, float y, float radius, float width, float height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.finded = false;
        this.hinted = false;
    }

    public void scaleBy(double scale) {
        x *= scale;
        y *= scale;
        radius *= scale;
        width *= scale;
        height *= scale;
    }

    public void setFinded() {
        this.finded = true;
    }

    public void setHinted() {
        this.hinted = true;
    }

    public int getType() {
        return this.type;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getRadius() {
        return this.radius;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public boolean getFinded() {
        return this.finded;
    }

    public boolean getHinted() {
        return this.hinted;
    }
}
