/*
 * Holds one placed text: its string, color, size in pixels and baseline position. BitmapCanvasView
 * keeps these in its text lists and draws them again with these values when replaying. The fields
 * are set only in the constructor.
 */
package com.tordarix.photobgchanger.bgremove;

public class TextItem {
    private int color;
    private int textSize;
    private String text;
    private float x;
    private float y;

    public TextItem(String text, int color, int textSize, float x, float y) {
        this.text = text;
        this.color = color;
        this.textSize = textSize;
        this.x = x;
        this.y = y;
    }

    public int getColor() {
        return this.color;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public String getText() {
        return this.text;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
