package app.media.util;

import java.io.File;
import java.util.Comparator;

/**
 * Raw Comparator: passing anything other than a File throws ClassCastException. Files whose
 * lastModified() is 0, as for missing files, sort last.
 */
public class FileDateComparator implements Comparator {

    @Override
    public int compare(Object ob1, Object ob2) {
        //note swaps around negative value here to sort
        // in decreasing order instead of increasing (which is default)
        File file1 = (File)ob1;
        File file2 = (File)ob2;

        long l1 = file1.lastModified();
        long l2 = file2.lastModified();
        // Compares instead of subtracting, so a large long difference cannot overflow an int. For
        // example, 2000 vs 1000 gives -1, putting file1 first.
        if (l1 > l2) {
            return -1;
        } else if (l1 < l2) {
            return 1;
        } else {
            return 0;
        }
    }

}
