/*
 * Holds a mutable position and size, as public fields, for a drop animation, and formats them as
 * x, y, width and height for logging.
 */
package com.oplus.splitscreen;

public class DropAnimatorInfo {
    public int posHeight;
    public int posWidth;
    public int posX;
    public int posY;

    public DropAnimatorInfo(int posX, int posY, int posWidth, int posHeight) {
        this.posX = posX;
        this.posY = posY;
        this.posWidth = posWidth;
        this.posHeight = posHeight;
    }

    @Override
    public String toString() {
        return "x=" + this.posX + ",y=" + this.posY + ",posWidth=" + this.posWidth + ",posHeight=" + this.posHeight;
    }
}
