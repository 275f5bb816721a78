/*
 * Marks destinations that take no navigation arguments, typed with Unit.
 */
package net.cyneria.cyneria.destinations.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

sealed interface DirectionDestination : TypedDestination<Unit>, DirectionDestinationSpec
