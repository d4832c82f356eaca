/*
 * Subclasses XWalkView with only the context-and-attributes constructor, the one that layout
 * inflation calls.
 */
package jiangsu.tbkt.student.utils;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

public class MyXwalkview extends XWalkView {

    public MyXwalkview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
