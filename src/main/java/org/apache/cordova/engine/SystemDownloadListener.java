/*
 * An Android WebView DownloadListener under its own type name, with no added methods.
 */
package org.apache.cordova.engine;

import android.webkit.DownloadListener;

public interface SystemDownloadListener extends DownloadListener {
}
