package com.zenlevio.longevity.data.purge

/** purge 절차의 단계 구분 — 실패 단계 표시용. */
enum class PurgePhase { REMOTE_WIPE, LOCAL_WIPE, IDENTITY_ROTATION }
