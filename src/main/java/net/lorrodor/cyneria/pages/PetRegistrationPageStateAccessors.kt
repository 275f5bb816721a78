/*
 * Exposes the pet registration form fields, the submit button label and the overlay's visibility,
 * images and error text as top-level properties. Each property reads and writes the value of its
 * matching ...State holder, so callers use plain names while the holder stays the one store of
 * that value.
 */
package net.lorrodor.cyneria.pages

import android.graphics.Bitmap
import android.net.Uri
import net.lorrodor.cyneria.dataclasses.User

// Read and write accessors for the pet registration form's state values and overlay state.
private val user: User get() = userState.value
/**
 * Only code in this file can set the pet name. No checks are made, so any string, including an
 * empty one, is stored as given.
 */
private var petName: String get() = petNameState.value; set(value) { petNameState.value = value }
var petBreed: String get() = petBreedState.value; set(value) { petBreedState.value = value }
var petType: String get() = petTypeState.value; set(value) { petTypeState.value = value }
var petSize: String get() = petSizeState.value; set(value) { petSizeState.value = value }
var petWeight: String get() = petWeightState.value; set(value) { petWeightState.value = value }
var petColor: String get() = petColorState.value; set(value) { petColorState.value = value }
var petGender: String get() = petGenderState.value; set(value) { petGenderState.value = value }
var petAmount: String get() = petAmountState.value; set(value) { petAmountState.value = value }
/**
 * Both URIs are nullable, and null goes straight into the holder, so readers must handle a missing
 * image or certificate.
 */
var petImageUri: Uri? get() = petImageUriState.value; set(value) { petImageUriState.value = value }
var petCertUri: Uri? get() = petCertUriState.value; set(value) { petCertUriState.value = value }
var submitBtnText: String get() = submitBtnTextState.value; set(value) { submitBtnTextState.value = value }
var showOverlay: Boolean get() = showOverlayState.value; set(value) { showOverlayState.value = value }
/**
 * Setting this replaces the holder's whole list, so assign a new list to change the overlay
 * images.
 */
var overlayBitmaps: List<Bitmap> get() = overlayBitmapsState.value; set(value) { overlayBitmapsState.value = value }
var overlayError: String get() = overlayErrorState.value; set(value) { overlayErrorState.value = value }
