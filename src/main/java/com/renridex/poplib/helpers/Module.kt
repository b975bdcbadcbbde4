/*
 * Feature areas; popLog sends each one to its own log function.
 */
package com.renridex.poplib.helpers

enum class Module{
    wall, player, editor, db, network
}
