/*
 * Holds one native ad's cover image and icon as byte arrays, its title, body text and
 * call-to-action, plus the time it was saved, in a form that Java serialization writes to and
 * reads from app-private files. fillFromAd is the entry point for writing: it copies fields from a
 * NativeAd, downloads both images through AdSdkHelper, saves the object and then empties it.
 * loadFromFile reads a separate copy back and reports any failure as null. The same instance can
 * be filled again because clear runs after each save.
 */
package wonder.city.adcache;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import wonder.city.ads.AdSdkHelper;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping fields can make files saved earlier fail to deserialize, and loadFromFile then
 * returns null.
 */
public class AdSnapshot implements Serializable {
    public byte[] imageData;
    public byte[] iconData;
    public String subtitle;
    public String title;
    public String callToAction;
    /**
     * Milliseconds since the epoch, always overwritten by saveToFile just before writing.
     */
    public long savedAt;

    /**
     * Plain concatenation with no separator: a prefix of "snap_" and a package of "com.example"
     * give "snap_com.example".
     */
    public static String appendPackageName(Context context, String prefix) {
        return prefix + context.getPackageName();
    }

    /**
     * Stamps and writes the snapshot passed in, not this object. MODE_PRIVATE replaces
     * any existing file. Failures, including running out of memory, are only printed, so callers
     * cannot tell whether the file was written.
     */
    public void saveToFile(Context context, AdSnapshot adSnapshot, String fileName) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        // The timestamp is set before the stream opens, so the stored object carries it even
        // though the write may still fail.
        adSnapshot.savedAt = System.currentTimeMillis();
        try {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(adSnapshot);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a newly deserialized object and leaves the receiver untouched; a missing file, a
     * stream of another type (the cast's ClassCastException is caught as an Exception) and running
     * out of memory all give null.
     */
    public AdSnapshot loadFromFile(Context context, String fileName) {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return (AdSnapshot) objectInputStream.readObject();
        } catch (Exception e) {
            // A missing or unreadable file simply means there is no snapshot.
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null ad writes nothing. For a non-null ad, an image that is missing, fails to load or
     * whose weak reference is already cleared keeps its previous bytes.
     */
    public void fillFromAd(Context context, NativeAd nativeAd, String fileName) {
        if (nativeAd != null) {
            NativeAd.Image image = nativeAd.getAdCoverImage();
            if (image != null) {
                WeakReference<Bitmap> reference = AdSdkHelper.loadBitmap(image.getUrl());
                if (reference != null) {
                    Bitmap bitmap = reference.get();
                    if (bitmap != null) {
                        this.imageData = AdSdkHelper.bitmapToBytes(bitmap);
                    }
                }
            }
            image = nativeAd.getAdIcon();
            if (image != null) {
                WeakReference<Bitmap> reference = AdSdkHelper.loadBitmap(image.getUrl());
                if (reference != null) {
                    Bitmap bitmap = reference.get();
                    if (bitmap != null) {
                        this.iconData = AdSdkHelper.bitmapToBytes(bitmap);
                    }
                }
            }
            this.title = nativeAd.getAdTitle();
            this.subtitle = nativeAd.getAdBody();
            this.callToAction = nativeAd.getAdCallToAction();
            // The save must come before clear; reversing them would write a snapshot with every
            // content field null.
            saveToFile(context, this, fileName);
            clear();
        }
    }

    /**
     * Resets only the content fields, not savedAt, and then asks the runtime to collect garbage so
     * the freed byte arrays can be reclaimed.
     */
    public void clear() {
        this.imageData = null;
        this.iconData = null;
        this.subtitle = null;
        this.title = null;
        this.callToAction = null;
        System.gc();
    }
}
