/*
 * Marks destination specs whose screens take a typed argument object T.
 */
package net.cyneria.cyneria.destinations.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

public interface TypedDestination<T> : DestinationSpec<T>
