/*
 * Icon origins, each carrying a fixed integer code from 1 to 4.
 */
package com.renridex.poplib.manager

enum class IconSource (val value:Int){
    CHROME_CLIENT(1),
    FAV_ICON(2),
    LOCAL(3),
    API(4),
}
