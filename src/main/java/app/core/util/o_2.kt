package app.core.util

typealias o_2 = androidx.appcompat.app.AppCompatActivity
