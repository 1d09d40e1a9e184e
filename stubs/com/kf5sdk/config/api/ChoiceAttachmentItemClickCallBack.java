package com.kf5sdk.config.api;

/** Stands in for the help-desk SDK's attachment source choice (gallery or camera). */
public interface ChoiceAttachmentItemClickCallBack {
    void choicePicturFromFile();

    void capturePictureFromCamera();
}
