/* Stand-in for libstlport_shared, the C++ runtime that the native audio engine needs:
 * NativeController loads it first. The stand-in engine (native.c) needs nothing from it. */
