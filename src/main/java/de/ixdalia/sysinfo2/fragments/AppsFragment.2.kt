package de.ixdalia.sysinfo2.fragments

import android.content.pm.ResolveInfo

import androidx.recyclerview.widget.RecyclerView

/**
 * Top-level declarations, so this state is shared by every AppsFragment instance in the process.
 */
private lateinit var recyclerView: RecyclerView
private lateinit var viewAdapter: RecyclerView.Adapter<*>
private lateinit var viewManager: RecyclerView.LayoutManager
private var dataset = ArrayList<ResolveInfo>()
private var MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE = 255
