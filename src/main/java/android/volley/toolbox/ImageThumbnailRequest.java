/*
 * Declares a class in the request toolbox package that has no fields or methods.
 */
package android.volley.toolbox;

public class ImageThumbnailRequest {
}
