/*
 * Carries a failed call's category, free-text details and numeric server code, and its companion
 * holds two independent sets of constants. SER_ values are server error codes, grouped in ranges
 * such as 1–2, 101–112, 301–350, 701 and 800. INDEX_ values 0 to 21 are positions in the shared
 * errorMessages array. Nothing here links a SER_ code to an INDEX_ slot, and some SER_ codes, such
 * as SER_ROOM_FULL, have no INDEX_ counterpart.
 */
package com.renridex.poplib.manager

/**
 * All three properties are vars, so an instance can be changed after it is built.
 */
class ErrorStatus(var errorType:ApiError,
                  var errorDetails:String,
                  var serverErrorCode: Int){

    companion object {
        /**
         * Has 22 slots, one for each INDEX_ value from 0 to 21, and every slot starts as null.
         * Being a companion var, it is shared process-wide and must be filled before a lookup
         * returns text.
         */
        var errorMessages =  arrayOfNulls<String>(22)
        const val SER_INVALID_API_TOKEN     = 1
        const val SER_INVALID_CREDENTIALS   = 2
        const val SER_INVALID_PARAMS        = 800
        const val SER_INVALID_PHONE_NO      = 103
        const val SER_INVALID_PHONE_TOTP    = 104
        const val SER_PHONE_ALREADY_USED    = 105
        const val SER_MISSING_PHONE_NO      = 107
        const val SER_INVALID_PHONE_TOKEN   = 109
        const val SER_EXPIRED_PHONE_TOKEN   = 110
        const val SER_FORGED_TOKEN          = 111
        const val SER_EMAIL_IN_USE          = 112
        const val SER_ACCOUNT_NAME_IN_USE   = 101
        const val SER_NO_ID                 = 102
        const val SER_ROOM_DOES_NOT_EXIST   = 301
        const val SER_INVALID_TOPIC         = 303
        const val SER_CALLER_IS_NOT_CONTRIBUTOR     = 302
        const val SER_INVALID_SESSION       = 306
        const val SER_INVALID_SESSION1      = 307
        const val SER_ROOM_FULL             = 321
        const val SER_INVALID_TOPIC1        = 304
        const val SER_INVALID_TOPIC2        = 305
        const val SER_CONTENT_DOES_NOT_EXIST = 313
        const val SER_INVALID_CONTENT       = 310
        const val SER_SESSION_NOT_RECVD     = 350
        const val SER_INVALID_CONTENT_SESSION = 311
        const val SER_INVALID_POV           = 312
        const val SER_EXPIRED               = 331
        const val SER_CANT_FIND_CONTRIBUTOR = 701

        /**
         * Adding an index past 21 also needs the errorMessages array to grow, or the lookup throws
         * ArrayIndexOutOfBoundsException.
         */
        const val INDEX_AUTHENTICATION_REQUIRED     = 0
        const val INDEX_CHECK_INTERNET              = 1
        const val INDEX_WRONG_USERNAME_PASS         = 2
        const val INDEX_INVALID_PARAMS              = 3
        const val INDEX_INVALID_PHONE_NO            = 4
        const val INDEX_INVALID_PHONE_TOTP          = 5
        const val INDEX_PHONE_ALREADY_USED          = 6
        const val INDEX_PHONE_NO_MISSING            = 7
        const val INDEX_INVALID_PHONE_TOKEN         = 8
        const val INDEX_EXPIRED_PHONE_TOKEN         = 9
        const val INDEX_ACCOUNT_NAME_IN_USE         = 10
        const val INDEX_EMAIL_IN_USE                = 11
        const val INDEX_FORGED_TOKEN                = 12
        const val INDEX_NO_ID                       = 13
        const val INDEX_ROOM_DOES_NOT_EXIST         = 14
        const val INDEX_CANT_FIND_CONTRIBUTOR       = 15
        const val INDEX_INVALID_CONTENT             = 16
        const val INDEX_INVALID_TOPIC               = 17
        const val INDEX_INVALID_TOPIC1              = 18
        const val INDEX_INVALID_TOPIC2              = 19
        const val INDEX_INVALID_CONTENT_SESSION     = 20
        const val INDEX_INVALID_POV                 = 21
    }
    /**
     * Example: errorType serverError, details "x" and code 301 produce "serverError : x : 301".
     */
    override fun toString(): String {
        return "$errorType : $errorDetails : $serverErrorCode"
    }
}
