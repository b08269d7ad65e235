/*
 * A list of reviews with an average rating and total count. Defaults are an empty list and zeros.
 */
package com.garraren.store.data.model

data class ReviewsResponse(
    val reviews: List<Review> = emptyList(),
    val average_rating: Double = 0.0,
    val total: Int = 0
)
