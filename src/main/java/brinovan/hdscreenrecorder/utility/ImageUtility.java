package brinovan.hdscreenrecorder.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading an image upright and within bounds, saving a bitmap as JPEG, and telling the media store
 * about a file. Holds no Context, so the single instance keeps no activity alive.
 */
public class ImageUtility {

    private static ImageUtility imageUtility;
    private ImageUtility(){ }
    public static ImageUtility getInstance(){
        if(imageUtility == null) {
            imageUtility = new ImageUtility();
        }

        return imageUtility;
    }

    /**
     * Decodes the image, turns it upright by its EXIF orientation (rotations of 90, 180 and 270
     * degrees; mirrored orientations are left as stored) and scales it down, keeping its aspect,
     * to fit within maxWidth x maxHeight. A smaller image is never enlarged. Returns null when the
     * file cannot be decoded.
     */
    public Bitmap checkExifAndManageRotation(String path, int maxWidth, int maxHeight) {
        int degrees = getExifRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds apply to the upright image, so a quarter turn swaps them for the stored one.
        // They count as at least 1 px, so the halving below always ends.
        int boundWidth = Math.max(1, degrees % 180 == 0 ? maxWidth : maxHeight);
        int boundHeight = Math.max(1, degrees % 180 == 0 ? maxHeight : maxWidth);
        // Halve while the halved image would still cover the bounds, so the final scaling only
        // ever shrinks.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= boundWidth
                && options.outHeight / (sampleSize * 2) >= boundHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }

        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            // Math.round of a value at most the bound never exceeds the bound.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private int getExifRotation(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // No readable EXIF: the image is taken as stored.
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG of quality 100, replacing any file at path.
     */
    public void saveBitmapToPath(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the media scanner to add or refresh the file. The scan runs later, off this call.
     */
    public void updateGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
