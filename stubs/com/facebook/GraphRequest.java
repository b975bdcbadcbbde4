// Stands in for the Facebook SDK's GraphRequest (com.facebook.android:facebook-core), of which the
// app only names the callback that App Events' user properties take.
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
