// Replacement for the KJFrame HTTP settings: holds the cache the app sets.
package org.kymjs.kjframe.http;

public class HttpConfig {
    public Cache mCache;
}
