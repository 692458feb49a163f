/*
 * Stand-in for the native library "analitics" whose unzip_G() gives NetworkApiClient its base URL.
 * The real library hides that URL; this one does not decode or hold it: it returns the setting
 * LAUNCHER_API_URL (environment variable, or system property of the same name), which points at
 * a server on this machine.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_welrovan_network_NetworkApiClient_unzip_1G(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "LAUNCHER_API_URL"));
    if (value != NULL) return value;
    const char *url = getenv("LAUNCHER_API_URL");
    return (*env)->NewStringUTF(env, url != NULL ? url : "http://127.0.0.1:8080/");
}
