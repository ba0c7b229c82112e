/*
 * Declares an image helper class with no fields or methods.
 */
package com.renvobex.android.utils.image;

public class ImageUtils {

}
