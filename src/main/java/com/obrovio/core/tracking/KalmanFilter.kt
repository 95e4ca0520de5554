/*
 * Smooths successive GPS fixes into a running latitude and longitude estimate with one scalar
 * variance. kalmanLatLong sets the process noise and marks the state unset with a negative
 * variance, so the next process call seeds the state from that fix. Later calls grow the variance
 * with elapsed time and blend each fix in by a gain.
 */
package com.obrovio.core.tracking

import android.location.Location
import android.util.Log
import kotlin.math.sqrt

// filtro kalman para filtrar localizaciones gps

class KalmanFilter {
    var lat: Double = 0.0
        private set
    var lng: Double = 0.0
        private set
    private var qMetresPerSecond: Float = 0f
    private var timeStampMilliseconds: Long = 0
    private var variance: Float = 0f
    /**
     * Floor on reported accuracy in metres, which keeps measurement variance at one or more so the
     * gain stays below one.
     */
    private val minAccuracy = 1f


    fun kalmanLatLong(qMetresPerSecond: Float) {
        this.qMetresPerSecond = qMetresPerSecond
        this.variance = -1f
    }


    val accuracy: Float
        get() = sqrt(variance)


    private fun setState(lat: Double, lng: Double, accuracy: Float, timeStampMilliseconds: Long) {
        this.lat = lat
        this.lng = lng
        this.variance = accuracy * accuracy
        this.timeStampMilliseconds = timeStampMilliseconds
    }


    fun process(location: Location): Float {
        var locationAccuracy = location.accuracy

        if (locationAccuracy < minAccuracy) {
            locationAccuracy = minAccuracy
        }


        if (this.variance < 0) {
            setState(location.latitude, location.longitude, locationAccuracy, location.time)
        } else {

            val timeIncMilliseconds = location.time - this.timeStampMilliseconds
            if (timeIncMilliseconds > 0) {

                // Variance grows by q squared per elapsed second; for example, q 3 over 2000 ms
                // adds 18.
                this.variance += timeIncMilliseconds * this.qMetresPerSecond * this.qMetresPerSecond / 1000
                this.timeStampMilliseconds = location.time
            }


            // With variance 18 and accuracy 3, k is 18/27, about 0.67, so the estimate moves two
            // thirds of the way toward the fix.
            val k = this.variance / (this.variance + locationAccuracy * locationAccuracy)
            Log.d("LOCALIZACION", "K: $k")


            this.lat += k * (location.latitude - this.lat)


            this.lng += k * (location.longitude - this.lng)


            this.variance *= 1 - k


            return k
        }

        // A seeding fix reports zero gain.
        return 0f
    }
}
