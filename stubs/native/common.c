/* Stand-in for the engines' native "common" library, which can't be had: the engines load it
 * first; the shared helpers they need live in db.h, so this library holds nothing. */
#include <jni.h>
