/*
 * Orders notifications by is_seen_flag ascending, so flag 0 sorts before 1. Null or
 * non-notification arguments fail the cast.
 */
package net.lorrodor.cyneria.pages

import net.lorrodor.cyneria.dataclasses.NotificationResponse

class NotificationSeenComparator : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((a as NotificationResponse).is_seen_flag, (b as NotificationResponse).is_seen_flag)
    }
}
