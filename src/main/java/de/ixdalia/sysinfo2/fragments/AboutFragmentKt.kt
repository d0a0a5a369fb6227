@file:JvmName("AboutFragmentKt")

package de.ixdalia.sysinfo2.fragments

/**
 * Internal so AboutFragment can use these bundle keys from this file.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
