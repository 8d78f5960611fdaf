/*
 * Gives a QA workflow row's status, which picks its report list.
 */
package com.zenlevio.longevity.core.owner

enum class QaWorkflowStatus { WORKING, MOCK, NEEDS_FIX }
