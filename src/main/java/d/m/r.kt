/*
 * Iterable copying and sorting helpers that return a new list instead of changing the receiver;
 * collections are handled by size first, and plain iterables are copied element by element into an
 * ArrayList.
 */
package d.m

public fun <T : kotlin.Comparable<T>> Iterable<T>.sorted(): List<T> {
    if (this is Collection) {
        if (size <= 1) return this.toList()
        @Suppress("UNCHECKED_CAST")
        return (toTypedArray<Comparable<T>>() as Array<T>).apply { sort() }.asList()
    }
    return this.toMutableList().apply { sort() }
}

/**
 * Appends all elements to the given [destination] collection.
 */
public fun <T, C : MutableCollection<in T>> Iterable<T>.toCollection(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}


public fun <T> Iterable<T>.toList(): List<T> {
    if (this is Collection<T>) {
        return when (size) {
            0 -> emptyList()
            1 -> listOf(if (this is List<T>) get(0) else iterator().next())
            else -> this.toMutableList()
        }
    }
    return this.toMutableList().toList()
}

public fun <T> Iterable<T>.toMutableList(): MutableList<T> {
    if (this is Collection<T>) return this.toMutableList()
    return toCollection(ArrayList<T>())
}
public fun <T> Collection<T>.toMutableList(): MutableList<T> {
    return ArrayList(this)
}
