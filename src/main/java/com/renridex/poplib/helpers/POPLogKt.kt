/*
 * Provides a log function for each module and a popLog dispatcher over Module. The @file:JvmName
 * annotation fixes the class name that Java callers use for these top-level functions. Each module
 * function branches on Level: error and prod build a tag from a fixed module prefix plus
 * subModule, and dev has an empty branch.
 */
@file:JvmName("POPLogKt")

package com.renridex.poplib.helpers

/**
 * Example: subModule "Feed" gives the tag "Pop-WallFeed", and the default "" gives "Pop-Wall". The
 * other four functions follow the same pattern with their own prefix.
 */
fun logWall(msg: String, subModule: String? = "", level: Level = Level.dev){
    when(level){
        Level.error -> {
            "Pop-Wall$subModule"
        }
        Level.prod -> {
            "Pop-Wall$subModule"
        }
        Level.dev -> {
        }
    }
}

fun logPlayer(msg: String, subModule: String? = "", level: Level = Level.dev){
    when(level){
        Level.error -> {
            "Pop-Player$subModule"
        }
        Level.prod -> {
            "Pop-Player$subModule"
        }
        Level.dev -> {
        }
    }
}

fun logEditor(msg: String, subModule: String? = "", level: Level = Level.dev){
    when(level){
        Level.error -> {
            "Pop-Editor$subModule"
        }
        Level.prod -> {
            "Pop-Editor$subModule"
        }
        Level.dev -> {
        }
    }
}

fun logDb(msg: String, subModule: String? = "", level: Level = Level.dev){
    when(level){
        Level.error -> {
            "Pop-Db$subModule"
        }
        Level.prod -> {
            "Pop-Db$subModule"
        }
        Level.dev -> {
        }
    }
}

fun logNetwork(msg: String, subModule: String? = "", level: Level = Level.dev){
    when(level){
        Level.error -> {
            "Pop-Net$subModule"
        }
        Level.prod -> {
            "Pop-Net$subModule"
        }
        Level.dev -> {
        }
    }
}
fun devLog(msg: String, featureName: String){
}

/**
 * subModule is passed on unchanged, so its default null reaches the module function and shows in
 * the tag as "null", e.g. "Pop-Dbnull".
 */
fun popLog(m: Module, subModule: String? = null, msg: String, level: Level = Level.dev){
    when(m){
        Module.wall -> {
            logWall(msg, subModule, level)
        }
        Module.player -> {
            logPlayer(msg, subModule, level)
        }
        Module.editor -> {
            logEditor(msg, subModule, level)
        }
        Module.db -> {
            logDb(msg, subModule, level)
        }
        Module.network -> {
            logNetwork(msg, subModule, level)
        }
    }
}
