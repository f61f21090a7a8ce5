package games.my.mrgs.internal;

import androidx.core.content.FileProvider;

/**
 * The library's own FileProvider, so that the app's manifest can declare it beside any other
 * FileProvider. ShareUtils finds it by this class name and shares files through
 * getUriForFile.
 */
public class MRGSFileProvider extends FileProvider {
}
