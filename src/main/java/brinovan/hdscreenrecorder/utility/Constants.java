/*
 * Shared values; interface fields are implicitly public, static and final.
 */
package brinovan.hdscreenrecorder.utility;

public interface Constants {

    int IMAGE_SIZE = 1000;
    int CAPTURED_IMAGE_SIZE = 2000;


    String APP_NAME = "Sweet Selfie";


}
