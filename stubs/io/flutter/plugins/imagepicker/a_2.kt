// Stand-in for the image picker plug-in's obfuscated helper: d(bundle) reads "selectedItems" in
// the SDK 33 form.
package io.flutter.plugins.imagepicker

import android.os.Bundle
import android.os.Parcelable

class a_2 {
    companion object {
        fun d(bundle: Bundle): ArrayList<Parcelable>? =
            bundle.getParcelableArrayList("selectedItems", Parcelable::class.java)
    }
}
