// Replacement for the KJFrame HTTP cache type.
package org.kymjs.kjframe.http;

public interface Cache {
}
