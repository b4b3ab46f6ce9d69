package com.torbedor.iReader.Platform.Share;

/**
 * Gets what the user wrote in the share edit dialog and the picture of the shared passage (""
 * when none was taken).
 */
public interface IShareEdit {
    void onEdit(String note, String imagePath);
}
