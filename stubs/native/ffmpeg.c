/*
 * Stand-in for the camera SDK's libffmpeg, which com.caldatra.dev loads before libipcsdk.
 * The stand-in libipcsdk (ipcsdk.c) needs nothing from it, so it is an empty library that loads.
 */
