// Stand-in for the connectivity plug-in's receiver (the Flutter host is not served): a(x) reports that it ran.
package dev.fluttercommunity.plus.connectivity

import android.util.Log

class ConnectivityBroadcastReceiver {
    companion object {
        fun a(x: ConnectivityBroadcastReceiver) {
            Log.i("ConnectivityBroadcastReceiver", "a($x)")
        }
    }
}
