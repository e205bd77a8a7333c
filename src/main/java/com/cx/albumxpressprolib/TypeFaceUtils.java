package com.cx.albumxpressprolib;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces one of the platform's default typefaces with a font from the assets, so text asking for
 * that family (for example "monospace") is drawn with the bundled font.
 */
public class TypeFaceUtils {

    /**
     * Loads the asset font and puts it in place of the default typeface named
     * defaultFontNameToOverride: in the system font map that Typeface.create(name, style) reads,
     * and in the matching public constant ("monospace" is Typeface.MONOSPACE, "sans-serif" is
     * SANS_SERIF). Runs while the application starts, so every failure is only logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            Field systemFontMapField = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMapField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> systemFontMap = (Map<String, Typeface>) systemFontMapField.get(null);
            systemFontMap.put(defaultFontNameToOverride, customFontTypeface);

            String staticTypefaceFieldName = defaultFontNameToOverride.toUpperCase(Locale.US).replace('-', '_');
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
