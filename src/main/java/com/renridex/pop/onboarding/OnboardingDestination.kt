/*
 * Names the onboarding screens, error cases included, that navigation can target.
 */
package com.renridex.pop.onboarding

enum class OnboardingDestination {
    JOIN_ROOM, JOIN_ROOM_INVITE, ERROR_INVITATION_EXPIRED, ERROR_ROOM_FULL, ERROR, CREATE_ROOM, WELCOME_BACK
}
