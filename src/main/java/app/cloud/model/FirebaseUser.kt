/*
 * Plain mutable record that Firebase maps to and from users/<uid>; every property has a default,
 * so the class keeps the no-argument constructor that this mapping needs.
 */
package app.cloud.model

/**
 * The record kept for each user under users/<uid> in the Firebase database. The property names
 * are the record's keys.
 */
class FirebaseUser {
    var uid: String? = null
    var name: String? = null
    var surname: String? = null
    var email: String? = null
    var fcm_token: String? = null
    var profile_image: String? = null
    /**
     * A record that lacks one of these keys leaves its count at 0.
     */
    var free_clicks_available: Int = 0
    var paid_clicks_available: Int = 0
    var free_test_clicks_available: Int = 0
    var paid_test_clicks_available: Int = 0
    var date_clicks_last_reset: String? = null

    /**
     * The uids of the user's contacts.
     */
    var contacts: MutableList<String?> = ArrayList()
}
