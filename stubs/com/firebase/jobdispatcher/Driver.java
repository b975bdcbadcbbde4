// Stands in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher): what runs
// the jobs; here it only hands over the context that starts their services.
package com.firebase.jobdispatcher;

import android.content.Context;

public interface Driver {
    Context getContext();
}
