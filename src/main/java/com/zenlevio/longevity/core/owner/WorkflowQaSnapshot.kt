/*
 * Pairs an owner QA workflow with its status and a free-text note.
 */
package com.zenlevio.longevity.core.owner

data class WorkflowQaSnapshot(
    val workflow: OwnerQaWorkflow,
    val status: QaWorkflowStatus,
    val note: String,
)
