package com.selmemex.mobilesdk.database

// True only when each collection holds an element that the other one lacks
internal fun <T> Collection<T>.compareLists(other: Collection<T>): Boolean {
    return when {
        this == other -> false
        else -> {
            // Example: [1, 2] against [2, 3] gives true; [1, 2] against [1, 2, 3] gives false.
            val hasElementOtherLacks =
                asSequence().map { other.contains(it) }.contains(false)
            val copyOfDestinationList = ArrayList<T>()
            copyOfDestinationList.addAll(other)
            copyOfDestinationList.removeAll(this)
            hasElementOtherLacks && copyOfDestinationList.isNotEmpty()
        }
    }

}
