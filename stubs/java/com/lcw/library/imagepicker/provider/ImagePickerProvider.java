// Stand-in for the image picker library com.lcw.library.imagepicker (not served by any registry):
// its FileProvider, declared in the app's manifest with the authority getFileProviderName gives.
package com.lcw.library.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
