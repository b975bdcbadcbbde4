package com.renridex.pop.roomselector.views

/** Refreshes the writing view and reschedules itself every 800ms. */
class RoomWritingTicker(private val roomWritingView: RoomChipView) : Runnable {
    override fun run() {
        roomWritingView.refresh()
        // The runnable posts itself again, so it repeats until it is removed from updateHandler.
        // The 800ms counts from the end of refresh.
        roomWritingView.updateHandler.postDelayed(this, 800)
    }
}
