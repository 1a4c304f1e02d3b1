package app.media;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders paths by the name after the last "/", ignoring case in the default locale. A null counts
 * as "".
 */
public class PathNameComparator implements Comparator{

	@Override
	public int compare(Object filePath1, Object filePath2){
		String cp1;
		if (filePath1 == null) {
			cp1 = "";

		} else {
			cp1 = (String) filePath1;
		}

		String cp2;
		if (filePath2 == null) {
			cp2 = "";
		} else {
			cp2 = (String) filePath2;
		}
		
		// Each name is the text after its last "/", or the whole path if it has none.
		final String fileName1 = cp1.substring(cp1.lastIndexOf("/") + 1);
		final String fileName2 = cp2.substring(cp2.lastIndexOf("/") + 1);
		
				return fileName1.toLowerCase(Locale.getDefault()).compareTo(fileName2.toLowerCase(Locale.getDefault()));
	}

}
