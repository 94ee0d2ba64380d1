// Stand-in for an obfuscated Material time-picker class: m() reports that it ran.
package com.google.android.material.timepicker

import android.util.Log

class e_2 {
    fun m() {
        Log.i("e_2", "m()")
    }
}
