/*
 * Lists the stages a scan moves through, from first display to success or error.
 */
package com.zenlevio.longevity.presentation.scan

enum class ScanPhase { Initial, Scanning, Guiding, Analysing, Success, Error }
