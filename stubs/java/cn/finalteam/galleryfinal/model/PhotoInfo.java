package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

/** Stand-in for GalleryFinal's picked photo: the absolute path of an image file. */
public class PhotoInfo implements Serializable {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
