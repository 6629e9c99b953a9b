// Stand-in for a shrunk, kind-indexed callback of the Facebook SDK; its kinds' work is not known here.
package com.facebook.appevents

class b_2(@JvmField val kind: Int)
