/*
 * Carries signup input (full name, password and an optional avatar URI) and flattens it into a
 * Serializer stream so it can be rebuilt elsewhere. serializeTo writes the three fields in a fixed
 * order, and CREATOR rebuilds an instance by calling the private constructor, which reads them
 * back in that same order. Equality and hashing both use all three fields, so two users with
 * identical input compare equal.
 */
package com.vk.im.signup.domain.model

import android.net.Uri
import com.vk.core.serialize.Serializer

class ProcessingUser(
    private val fullName: String = "",
    private val password: String = "",
    private val avatarUri: Uri?
) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads must match the write order in serializeTo: name, then password, then the URI string. A
     * null URI string yields a null avatar.
     */
    private constructor(s: Serializer) : this(
        s.readString()!!,
        s.readString()!!,
        s.readString()?.let { Uri.parse(it) }
    )

    override fun serializeTo(s: Serializer) {
        s.writeString(fullName)
        s.writeString(password)
        // A missing avatar is written as a null string, which the reading constructor turns back
        // into a null Uri.
        s.writeString(avatarUri?.toString())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessingUser) return false
        if (fullName != other.fullName) return false
        if (password != other.password) return false
        if (avatarUri != other.avatarUri) return false
        return true
    }

    /**
     * Combines the same three fields as equals, so equal users hash alike. A null avatar
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = fullName.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + (avatarUri?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProcessingUser(fullName=$fullName, password=$password, avatarUri=$avatarUri)"
    }

    companion object {
        private val EMPTY = ProcessingUser("", "", null)
        @JvmField
        val CREATOR: Serializer.Creator<ProcessingUser> = object : Serializer.Creator<ProcessingUser>() {
            override fun createFromSerializer(s: Serializer): ProcessingUser {
                return ProcessingUser(s)
            }

            override fun newArray(size: Int): Array<ProcessingUser?> = arrayOfNulls(size)
        }
    }
}
