/*
 * native-lib: HamProcessing's native image routines. nativeSumLinePixel counts the line pixels of
 * a bitmap: those whose brightness differs from the pixel to the right or the one below by more
 * than LINE_STEP, so the strokes and edges of a drawing. The bitmap is read through its Java
 * methods getWidth, getHeight and getPixels.
 */
#include <jni.h>
#include <stdlib.h>

#define LINE_STEP 32

static int brightness(jint argb)
{
	return (((argb >> 16) & 0xff) * 299 + ((argb >> 8) & 0xff) * 587 + (argb & 0xff) * 114) / 1000;
}

JNIEXPORT jint JNICALL
Java_com_evmelio_face_mixo_HamProcessing_nativeSumLinePixel(JNIEnv *env, jclass cls, jobject bitmap)
{
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	jintArray array = (*env)->NewIntArray(env, width * height);
	if (array == NULL)
		return 0;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V"),
			array, 0, width, 0, 0, width, height);
	jint *pixels = (*env)->GetIntArrayElements(env, array, NULL);

	jint sum = 0;
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			int b = brightness(pixels[y * width + x]);
			if ((x + 1 < width && abs(b - brightness(pixels[y * width + x + 1])) > LINE_STEP)
					|| (y + 1 < height && abs(b - brightness(pixels[(y + 1) * width + x])) > LINE_STEP))
				sum++;
		}
	}

	(*env)->ReleaseIntArrayElements(env, array, pixels, JNI_ABORT);
	(*env)->DeleteLocalRef(env, array);
	return sum;
}
