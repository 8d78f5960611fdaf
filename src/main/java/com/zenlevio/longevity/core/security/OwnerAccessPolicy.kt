package com.zenlevio.longevity.core.security

/**
 * Who may see the owner tools. The tools are built into this app; they open only for an owner
 * session that has an email.
 */
object OwnerAccessPolicy {

    fun ownerToolsEnabled(): Boolean = true

    fun canAccessOwnerTools(isOwner: Boolean, email: String?): Boolean =
        ownerToolsEnabled() && isOwner && !email.isNullOrBlank()
}
