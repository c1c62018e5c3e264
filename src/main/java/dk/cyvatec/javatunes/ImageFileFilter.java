/*
 * Filename filter that accepts names ending in .jpg, .jpeg, .png or .gif, tested through
 * StringUtils.endsWith; the directory argument is not used.
 */
package dk.cyvatec.javatunes;

import java.io.File;
import java.io.FilenameFilter;

import dk.cyvatec.util.StringUtils;

/**
 * Simple filename filter. Checks only for image file extensions
 */
class ImageFileFilter implements FilenameFilter {
    @Override
	public boolean accept(File dir, String name) {
        // Any other ending, or none at all, is rejected.
        if (!(StringUtils.endsWith(name, ".jpg") ||
            StringUtils.endsWith(name, ".jpeg") ||
            StringUtils.endsWith(name, ".png") ||
            StringUtils.endsWith(name, ".gif") )){
            return false;
        }
        return true;
    }
}
