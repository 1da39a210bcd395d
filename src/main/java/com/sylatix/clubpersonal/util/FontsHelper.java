/*
 * Lazily created singleton that holds eight typefaces loaded from the app's assets. Each field
 * stays null until setupFonts runs, which AppPersonal.onCreate does at startup, so views that read
 * these fields depend on that call having finished. Calling setupFonts again reloads every font.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontsHelper {

    public Typeface robotoBoldFont;
    public Typeface robotoBlackFont;
    public Typeface robotoRegularFont;
    public Typeface robotoLightFont;
    public Typeface robotoThinFont;
    public Typeface latoBoldFont;
    public Typeface latoBlackFont;
    public Typeface latoRegularFont;
    private static final String TAG = "FontsHelper";
    private static FontsHelper instance = null;

    /**
     * The method is synchronized so that concurrent first calls still end up sharing one instance.
     */
    public static synchronized FontsHelper getInstance() {
        if (instance == null) {
            instance = new FontsHelper();
        }
        return instance;
    }

    public void setupFonts(Context context) {

        // Each font is read from the "fonts/" folder of the assets by its exact file name.
        AssetManager assetManager = context.getAssets();

        robotoBoldFont = Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf");
        robotoBlackFont = Typeface.createFromAsset(assetManager, "fonts/Roboto-Black.ttf");
        robotoRegularFont = Typeface.createFromAsset(assetManager, "fonts/Roboto-Regular.ttf");
        robotoLightFont = Typeface.createFromAsset(assetManager, "fonts/Roboto-Light.ttf");
        robotoThinFont = Typeface.createFromAsset(assetManager, "fonts/Roboto-Thin.ttf");

        latoBoldFont = Typeface.createFromAsset(assetManager, "fonts/Lato-Bold.ttf");
        latoBlackFont = Typeface.createFromAsset(assetManager, "fonts/Lato-Black.ttf");
        latoRegularFont = Typeface.createFromAsset(assetManager, "fonts/Lato-Regular.ttf");
    }
}
