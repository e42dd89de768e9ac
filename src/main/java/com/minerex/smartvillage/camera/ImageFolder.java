package com.minerex.smartvillage.camera;

import java.io.File;

/**
 * A folder holding pictures: its path, its first picture and how many pictures it holds.
 */
public class ImageFolder {
    private String dir;
    private String firstImagePath;
    private int imageCount;

    public ImageFolder(String dir, String firstImagePath) {
        this.dir = dir;
        this.firstImagePath = firstImagePath;
    }

    public String getDir() {
        return dir;
    }

    /**
     * The folder's own name, the last part of its path.
     */
    public String getName() {
        return new File(dir).getName();
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
