package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.Gson
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.dataclasses.ConcernRequest
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.utils.ResposiveController
import net.lorrodor.cyneria.utils.imagePart
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.utils.uriToFile
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import okhttp3.MultipartBody
import okhttp3.Request
import retrofit2.Response
import unnamed.ApiResponse

// Picks the mobile or tablet layout of the create service request page from the window width.
@Composable
fun CreateServiceRequestPage(authViewModel: AuthViewModel, windowSize: WindowWidthSizeClass, nav: DestinationsNavigator, propertyUuid: String){
    val isHorizontal = ResposiveController.isHorizontal(windowSize)
    // Every width that isHorizontal rejects gets the mobile view, and both views receive the same
    // three arguments, so switching layouts drops no state.
    if(!isHorizontal){
        CreateServiceRequestPageMobileView(authViewModel = authViewModel, nav = nav, propertyUuid = propertyUuid)
    }else{
        CreateServiceRequestPageTabletView(authViewModel = authViewModel, nav = nav, propertyUuid = propertyUuid)
    }
}

/**
 * Posts a concern (POST {type}/{property}/concern/createConcerns) as multipart text parts plus the
 * optional "image" file; the availability "date time" text is split at its last space.
 */
internal suspend fun sendConcern(
    context: Context,
    user: User?,
    propertyUuid: String,
    unitUuid: String,
    categoryId: Int,
    subject: String,
    concern: String,
    mobileNumber: String,
    imageUri: Uri?,
    subcategoryId: Int,
    availability: String
): Response<ConcernRequest> {
    val type = if (user?.role_id == "7") "owner" else "tenant"
    val image = imageUri?.let { imagePart("image", uriToFile(context, it)) }
    return RetrofitInstance.concern(context).createConcern(
        type, propertyUuid, unitUuid.toPlainBody(), (user?.owner_uuid ?: "").toPlainBody(),
        categoryId.toPlainBody(), subject.toPlainBody(), concern.toPlainBody(), mobileNumber.toPlainBody(),
        image, subcategoryId.toPlainBody(), availability.substringAfterLast(" ", "").toPlainBody(),
        availability.substringBeforeLast(" ", "").toPlainBody()
    )
}

/**
 * Posts the text fields and each file field's image as one multipart form to [endpoint] under the server's base
 * domain, through the clients that send the signed-in token; answers the {success, message} body, null on failure.
 */
internal suspend fun makeCallMultipart(
    context: Context,
    endpoint: String,
    formFields: Map<String, String>,
    fileFields: Map<String, Uri>
): ApiResponse<*>? = withContext(Dispatchers.IO) {
    runCatching {
        val client = RetrofitInstance.getInstance(context).callFactory()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            formFields.forEach { (name, value) -> addFormDataPart(name, value) }
            fileFields.forEach { (name, uri) -> addPart(imagePart(name, uriToFile(context, uri))) }
        }.build()
        val request = Request.Builder().url(RetrofitInstance.BASE_DOMAIN + endpoint).post(body).build()
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) Gson().fromJson(response.body?.charStream(), ApiResponse::class.java) else null
        }
    }.getOrNull()
}

/**
 * Posts a service request from either form to /make-concerns. Priority is sent as text: "2" for
 * urgent, "1" otherwise; the optional image goes as "attachment".
 */
internal suspend fun sendServiceRequest(
    context: Context,
    user: User?,
    propertyUuid: String,
    unitUuid: String,
    categoryId: Int,
    subcategoryId: Int,
    shortDescription: String,
    concernDetails: String,
    mobileNumber: String,
    isUrgent: Boolean,
    availability: String,
    imageUri: Uri?
): ApiResponse<*>? = makeCallMultipart(
    context = context,
    endpoint = "/make-concerns",
    formFields = mapOf(
        "uid" to user?.id?.toString().orEmpty(),
        "vendor_uuid" to propertyUuid,
        "unit_uuid" to unitUuid,
        "concerns_category" to categoryId.toString(),
        "subcategory" to subcategoryId.toString(),
        "short_description" to shortDescription,
        "long_description" to concernDetails,
        "mobile_number" to mobileNumber,
        "priority" to if (isUrgent) "2" else "1",
        "availability" to availability
    ),
    fileFields = imageUri?.let { mapOf("attachment" to it) } ?: emptyMap()
)

// Submits the tablet form; the label doubles as the busy flag, and success opens the request list.
internal suspend fun submitServiceRequest(
    combinedDateTime: String,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    user: State<User?>,
    concernImageUri: MutableState<Uri?>,
    isUrgent: MutableState<Boolean>,
    concernCategoryId: MutableState<Int>,
    subCategoryId: MutableState<Int>,
    selectedUnit: MutableState<String?>,
    shortDescription: MutableState<String>,
    concernDetails: MutableState<String>,
    mobileNumber: MutableState<String>
) {
    submitBtnText.value = "Submitting"
    try {
        val response = sendServiceRequest(
            context, user.value, propertyUuid, selectedUnit.value.orEmpty(), concernCategoryId.value,
            subCategoryId.value, shortDescription.value, concernDetails.value, mobileNumber.value,
            isUrgent.value, combinedDateTime, concernImageUri.value
        )
        if (response?.success == true) {
            nav.navigate(ServiceRequestPageDestination(propertyUuid, user.value?.owner_uuid ?: ""))
        }
    } catch (e: Exception) {
        Log.e("submit_error", e.message ?: "")
    }
    submitBtnText.value = "Submit"
}
