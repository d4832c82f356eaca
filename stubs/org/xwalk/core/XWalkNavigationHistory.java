// Stand-in for Crosswalk's navigation history: reads the WebView's back/forward list.
package org.xwalk.core;

public class XWalkNavigationHistory {
    private final XWalkView view;

    public XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public int getCurrentIndex() {
        return view.copyBackForwardList().getCurrentIndex();
    }

    public void clear() {
        view.clearHistory();
    }
}
