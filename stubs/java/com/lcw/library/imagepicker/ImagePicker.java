// Stand-in for the image picker library com.lcw.library.imagepicker (not served by any registry):
// the key under which the picker answers with the chosen paths.
package com.lcw.library.imagepicker;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";
}
