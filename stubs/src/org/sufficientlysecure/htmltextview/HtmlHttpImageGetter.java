// Stand-in for the html-textview library's HtmlHttpImageGetter, not the real library: images are not
// downloaded; each <img> shows as a light grey square placeholder, as wide as the text is tall times 3.
package org.sufficientlysecure.htmltextview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView mTextView;

    public HtmlHttpImageGetter(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable placeholder = new ColorDrawable(0xFFDDDDDD);
        int size = (int) (mTextView.getTextSize() * 3);
        placeholder.setBounds(0, 0, size, size);
        return placeholder;
    }
}
