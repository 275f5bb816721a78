package net.cyneria.cyneria.destinations.destinations
