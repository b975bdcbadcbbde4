// Stands in for the Facebook SDK's GraphResponse (com.facebook.android:facebook-core): the answer a
// GraphRequest.Callback is given.
package com.facebook;

public class GraphResponse {
}
