/*
 * Stand-in for the Cocos2d-x engine's native side of HivePluginCocos: what reaches jniCallEngine
 * is handed back to the engine stand-in's Java side, Cocos2dxActivity.engineCalled.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_galvivo_plugin_HivePluginCocos_jniInitEngine(JNIEnv *env, jobject plugin) {
    /* The stand-in engine has nothing to set up. */
}

JNIEXPORT void JNICALL Java_com_galvivo_plugin_HivePluginCocos_jniCallEngine(JNIEnv *env, jobject plugin,
        jstring targetObject, jstring jsonParamString) {
    jclass engine = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
    jmethodID called = (*env)->GetStaticMethodID(env, engine, "engineCalled", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, engine, called, targetObject, jsonParamString);
}
