package net.lorrodor.cyneria.pages

import net.lorrodor.cyneria.dataclasses.NotificationResponse

class NotificationSeenComparator : Comparator<Any> {
    override fun compare(now: Any?, prev: Any?): Int {
        // Sorts ascending by is_seen_flag; null or non-NotificationResponse arguments throw.
        return compareValues((now as NotificationResponse).is_seen_flag, (prev as NotificationResponse).is_seen_flag)
    }
}
