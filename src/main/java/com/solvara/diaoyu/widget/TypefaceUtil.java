package com.solvara.diaoyu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Puts the app font on every TextView of a screen or of a view tree. Each font asset is loaded
 * once and kept.
 */
public class TypefaceUtil {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * For an Activity, sets the font on every text in its window.
     */
    public static void replaceDefaultFont(Context context, String fontAssetPath) {
        if (context instanceof Activity) {
            replaceDefaultFont(((Activity) context).getWindow().getDecorView(), fontAssetPath);
        }
    }

    public static void replaceDefaultFont(View root, String fontAssetPath) {
        if (root == null) {
            return;
        }
        Typeface typeface = getTypeface(root.getContext(), fontAssetPath);
        if (typeface != null) {
            applyTypeface(root, typeface);
        }
    }

    private static Typeface getTypeface(Context context, String fontAssetPath) {
        Typeface typeface = typefaceCache.get(fontAssetPath);
        if (typeface == null && !typefaceCache.containsKey(fontAssetPath)) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
            } catch (RuntimeException e) {
                // A font that cannot be read leaves the system font; it is not tried again.
                Log.i("FishView", "font not loaded " + fontAssetPath);
            }
            typefaceCache.put(fontAssetPath, typeface);
        }
        return typeface;
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Bold or italic text keeps its style in the new font.
            Typeface old = textView.getTypeface();
            textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
