/*
 * Shows logo.png from the app cache directory centred in a WebView, by building a small
 * transparent HTML page and loading it with a file base URL; any failure is swallowed and leaves
 * the WebView unchanged.
 */
package com.renrivik.local;

import android.webkit.WebView;

import java.io.File;

public final class QrLogo {

    private QrLogo() {}

    public static void show(WebView wv) {
      try {
          wv.getSettings().setAllowFileAccess(true);
          File f = new File(wv.getContext().getCacheDir(), "logo.png");
          // The lastModified query changes whenever the file is rewritten, so a stale cached image
          // is not reused; without the file the body stays empty.
          String src = f.exists()
                  ? "<img src=\"file://" + f.getAbsolutePath() + "?t=" + f.lastModified() + "\">"
                  : "";
          String html = "<html>"
                  + "<head>"
                  + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                  + "<style>html,body{margin:0;height:100%;background:transparent;overflow:hidden}"
                  + "body{display:flex;align-items:center;justify-content:center}"
                  + "img{max-width:100%;max-height:100%;object-fit:contain}</style>"
                  + "</head>"
                  + "<body>" + src + "</body></html>";
          wv.setVerticalScrollBarEnabled(false);
          wv.setHorizontalScrollBarEnabled(false);
          wv.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
      } catch (Throwable t) {
      }
  }
}
