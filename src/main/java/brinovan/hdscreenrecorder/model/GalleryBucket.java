/*
 * Groups gallery files under one folder name with a preview image path; countItem and files stay
 * at 0 and null until a caller fills them.
 */
package brinovan.hdscreenrecorder.model;

import java.util.ArrayList;

public class GalleryBucket {

    public String previewPath;
    public String folderName;
    public int countItem;
    public ArrayList<FileImage> files;

    public GalleryBucket(String folderName, String previewPath) {
        this.folderName = folderName;
        this.previewPath = previewPath;
    }
}
