/*
 * A TextView that sets its typeface from a font file in the app's assets, named by the customFont
 * attribute of the CustomTextView styleable. Every constructor hands its attributes to
 * applyAttributes. The code-only constructor passes null, so a view created that way keeps the
 * default typeface.
 */
package com.ixnovel.nameart;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class textview extends TextView {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public textview(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    public textview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    public textview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public textview(Context context) {
        super(context);
        applyAttributes(null);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // getIndexCount covers only the attributes actually set in the layout, so a view
            // without customFont keeps its typeface.
            TypedArray arra = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            int count = arra.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = arra.getIndex(i);

                switch (attr) {
                    case R.styleable.CustomTextView_customFont:
                        // Font asset path given in the layout attribute
                        String customFont = arra.getString(attr);

                        if (customFont != null) {

                            //apply font
                            try {
                                // The path is relative to the assets folder, for example
                                // "fonts/a.ttf". If the asset is missing, createFromAsset throws,
                                // the stack trace is printed and the current typeface stays.
                                setTypeface(Typeface
                                        .createFromAsset(
                                                getContext()
                                                        .getAssets(), ""
                                                        + customFont));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;

                }

            }
            // Recycling returns the array to the shared pool, so it must come after the last read
            // and the array must not be used afterwards.
            arra.recycle();
        }
    }


}
