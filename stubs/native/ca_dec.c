/*
 * Stand-in for the native library ca_dec behind com.ixneren.etextbook.dec.nativeDecFile.
 * The real library is not to be had; books here are plain PDFs, so this decodes nothing:
 * it leaves the file as it is and reports success (0).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_ixneren_etextbook_dec_nativeDecFile(JNIEnv *env, jclass cls, jstring path)
{
	return 0;
}
