/* Stand-in for the game engine (libGame.so): shared by every file of stubs/native.
 * The engine itself is not part of this project. Each JNI function here does no game work:
 * it records the call (name and arguments, one line) and returns a neutral value.
 * Tests read the record through engine.EngineRecord.take() (stubs/java). */
#ifndef ENGINE_H
#define ENGINE_H
#include <jni.h>

void engine_record(const char *fmt, ...);
/* Copies a Java string into buf (at most size-1 bytes); "null" for a null reference. */
const char *engine_str(JNIEnv *env, jstring s, char *buf, int size);

#endif
