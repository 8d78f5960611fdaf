// Stand-in for ML Kit face detection's result types (com.google.mlkit:face-detection, not served here):
// only the members FaceMeshProcessor reads.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    val allLandmarks: List<FaceLandmark>,
    val allContours: List<FaceContour>,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?,
    val smilingProbability: Float?,
    val headEulerAngleX: Float,
    val headEulerAngleY: Float,
)

class FaceLandmark(val position: PointF)

class FaceContour(val points: List<PointF>)
