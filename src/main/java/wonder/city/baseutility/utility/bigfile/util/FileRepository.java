/*
 * Keeps three process-wide lists shared by every caller, so the scan and list screens see the same
 * objects.
 */
package wonder.city.baseutility.utility.bigfile.util;

import java.util.ArrayList;

import wonder.city.baseutility.utility.bigfile.model.BigFileItem;

/** The big-file lists shared by the scan screen and the list screen: the same lists on every call. */
public class FileRepository {

    private static final ArrayList<BigFileItem> videos = new ArrayList<>();
    private static final ArrayList<BigFileItem> audios = new ArrayList<>();
    private static final ArrayList<BigFileItem> documents = new ArrayList<>();

    public static ArrayList<BigFileItem> getVideos() {
        return videos;
    }

    public static ArrayList<BigFileItem> getAudios() {
        return audios;
    }

    public static ArrayList<BigFileItem> getDocuments() {
        return documents;
    }

    public static void clear() {
        // Lists are emptied in place, so references callers already hold stay valid and become
        // empty.
        videos.clear();
        audios.clear();
        documents.clear();
    }
}
