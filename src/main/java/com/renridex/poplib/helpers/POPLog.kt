/*
 * Empty class with no members; logging lives in the top-level functions.
 */
package com.renridex.poplib.helpers

class POPLog
