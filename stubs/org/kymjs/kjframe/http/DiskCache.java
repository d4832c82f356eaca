// Replacement for the KJFrame disk cache: keeps its folder and size.
package org.kymjs.kjframe.http;

import java.io.File;

public class DiskCache implements Cache {
    private final File folder;
    private final int size;

    public DiskCache(File folder, int size) {
        this.folder = folder;
        this.size = size;
    }
}
