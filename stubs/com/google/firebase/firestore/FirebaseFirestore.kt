/*
 * Stand-in for Cloud Firestore (not served here): documents kept in memory for the life of the
 * process, with the members the game calls (collection, document, add, orderBy, whereGreaterThan,
 * get, delete). Tasks are real play-services Tasks, so await() works unchanged.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseStandIn
import java.util.UUID

class FirebaseFirestore private constructor() {
    /** Collection path to its documents (id to fields), in insertion order. */
    internal val collections = mutableMapOf<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun documentsOf(path: String): List<DocumentSnapshot> = synchronized(collections) {
        collections[path].orEmpty().map { (id, fields) -> DocumentSnapshot(DocumentReference(this, path, id), fields) }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val steps: List<(List<DocumentSnapshot>) -> List<DocumentSnapshot>>
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction): Query {
        // In this stub, values are compared only as numbers, and a document whose field is missing
        // or not a number stays in the result and sorts first ascending; Firestore's orderBy drops
        // documents that lack the field.
        val order = compareBy<DocumentSnapshot> { numberOf(it, field) }
        return Query(db, path, steps + { docs ->
            docs.sortedWith(if (direction == Direction.DESCENDING) order.reversed() else order)
        })
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        // Here the bound must be a Number or the cast throws, whereas Firestore also accepts
        // strings and other types.
        val bound = (value as Number).toDouble()
        return Query(db, path, steps + { docs -> docs.filter { (numberOf(it, field) ?: return@filter false) > bound } })
    }

    fun get(): Task<QuerySnapshot> = FirebaseStandIn.task {
        QuerySnapshot(steps.fold(db.documentsOf(path)) { docs, step -> step(docs) })
    }

    private fun numberOf(doc: DocumentSnapshot, field: String) = (doc.get(field) as? Number)?.toDouble()
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path, emptyList()) {
    fun document(id: String) = DocumentReference(db, path, id)

    fun add(data: Map<String, Any?>): Task<DocumentReference> = FirebaseStandIn.task {
        val id = UUID.randomUUID().toString()
        synchronized(db.collections) { db.collections.getOrPut(path) { LinkedHashMap() }[id] = data.toMap() }
        DocumentReference(db, path, id)
    }
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    private val parent: String,
    private val id: String
) {
    fun collection(name: String) = CollectionReference(db, "$parent/$id/$name")

    fun delete(): Task<Void?> = FirebaseStandIn.task {
        synchronized(db.collections) { db.collections[parent]?.remove(id) }
        null
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size() = documents.size
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val fields: Map<String, Any?>) {
    fun get(field: String) = fields[field]

    fun getString(field: String) = fields[field] as? String

    fun getLong(field: String) = (fields[field] as? Number)?.toLong()
}
