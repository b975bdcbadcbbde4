/*
 * Kinds of file checked by FileUtils.isFileExists; each value string equals its constant's name.
 */
package com.renridex.poplib.helpers

enum class FileType(val value: String) {
    svideo("svideo"),
    video("video"),
    image("image"),
    www("www"),
    thumb("thumb"),
    draw("draw"),
    misc("misc");
}
