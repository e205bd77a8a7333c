/*
 * Holds one album's descriptive fields as package-private strings plus a catalog-update flag, and
 * is Serializable so standard Java serialization writes all of them.
 */
package com.cx.albumxpressprolib;

import java.io.Serializable;

public class AlbumData implements Serializable {

    String albumName ;
    String basePath;
    String completeFilePath;
    String albumPreview;
    String catalogUrl;
    String status;
    String updateDate;
    String modifiedDate;
    String bookShelfUrl;
    String keyWords;
    String accessCode;
    /**
     * False until setShowUpdateCatalog changes it.
     */
    boolean isShowUpdateCatalog = false;

    public boolean isShowUpdateCatalog() {
        return isShowUpdateCatalog;
    }

    public void setShowUpdateCatalog(boolean value) {
        isShowUpdateCatalog = value;
    }

}
