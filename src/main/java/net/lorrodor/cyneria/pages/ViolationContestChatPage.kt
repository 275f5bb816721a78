/*
 * Shows the conversation of a contested violation and lets the resident add to it. The page maps
 * the signed-in user to a role and loads the contest once that role is known. It then hands every
 * state holder to ViolationContestChatPageBody. loadContestDetail fills the shared detail,
 * loadFailed and isLoading states. sendMessage uploads text and an optional file in a coroutine,
 * then calls loadContestDetail again so the new message arrives through the same states. Bubbles
 * turn attachment paths into full URLs and choose the media viewer or the browser for them.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.cyneria.cyneria.destinations.destinations.MediaViewerDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.ViolationPageDestination
import net.lorrodor.cyneria.RetrofitInstance
import net.lorrodor.cyneria.components.TopBar
import net.lorrodor.cyneria.components.errorMessage
import net.lorrodor.cyneria.dataclasses.ViolationContestDetail
import net.lorrodor.cyneria.dataclasses.ViolationContestMessage
import net.lorrodor.cyneria.offline.NetworkMonitor
import net.lorrodor.cyneria.ui.theme.PropertyColors
import net.lorrodor.cyneria.ui.theme.SubdomainColors
import net.lorrodor.cyneria.utils.toPlainBody
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * The conversation of a contested violation with the PMO. It loads once the user, and so the role,
 * is known; messages can be sent while the contest's chat is open.
 */
@Composable
fun ViolationContestChatPage(
    navigator: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String,
    violationId: Int,
    referenceNo: String?,
    violationName: String?
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val listState = rememberLazyListState()
    val user by authViewModel.user.collectAsState()
    // role_id "7" maps to "owner" and every other id to "tenant". Before the user loads, role is
    // null, which keeps the load effect below from firing and leaves isLoading at its starting
    // true.
    val role = user?.let { if (it.role_id == "7") "owner" else "tenant" }
    val isOnline = NetworkMonitor.isOnline.collectAsState()

    val detail = remember { mutableStateOf<ViolationContestDetail?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val loadFailed = remember { mutableStateOf(false) }
    val isSending = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    val attachment = remember { mutableStateOf<Uri?>(null) }
    // GetContent hands back null when the picker is cancelled, so cancelling also drops an
    // attachment chosen earlier.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { attachment.value = it }
    // Empty until the first load succeeds. After a failed reload the previous detail, and so its
    // messages, stays on screen.
    val messages = detail.value?.messages ?: emptyList()

    // Keyed on role, so it runs once role turns from null to a value, and again if the role
    // changes, each time replacing detail with a fresh fetch.
    LaunchedEffect(role) {
        if (role != null) loadContestDetail(context, role, propertyUuid, violationId, detail, loadFailed, isLoading)
    }
    // Shows the newest message at the bottom after each load or send.
    LaunchedEffect(messages.size) {
        // Scrolls by index, so with 5 messages it jumps to item 4.
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }

    // Back opens the violation page for the same property as a new destination instead of popping
    // the stack. All state holders go down to the body, so sendMessage and the loader share them.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigate(ViolationPageDestination(propertyUuid)) },
                title = "Contest Chat",
                onProfile = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        ViolationContestChatPageBody(
            padding, detail, violationName, referenceNo, violationId, theme, messages, listState, navigator,
            uriHandler, context, isLoading, loadFailed, isOnline, attachment, picker, scope, role, propertyUuid,
            isSending, text
        )
    }
}

/**
 * Sets the caller's states in order: isLoading goes true, then detail and loadFailed are set from
 * the result, and finally resets isLoading on both paths. A failure leaves detail untouched, so
 * earlier messages remain.
 */
private suspend fun loadContestDetail(
    context: Context,
    role: String?,
    propertyUuid: String,
    violationId: Int,
    detail: MutableState<ViolationContestDetail?>,
    loadFailed: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    isLoading.value = true
    try {
        // A null role falls back to "tenant", the same default sendMessage uses.
        detail.value = RetrofitInstance.violation(context).getContest(role ?: "tenant", propertyUuid, violationId)
        loadFailed.value = false
    } catch (e: Exception) {
        Log.e("ViolationContestChat", "Error loading the contest", e)
        loadFailed.value = true
    } finally {
        isLoading.value = false
    }
}

/**
 * Posts the text (left out when blank) and the attachment, then clears both and reloads the
 * conversation. A refused message shows the server's message, or a generic one.
 */
internal fun sendMessage(
    scope: CoroutineScope,
    text: MutableState<String>,
    attachment: MutableState<Uri?>,
    context: Context,
    role: String?,
    propertyUuid: String,
    violationId: Int,
    isSending: MutableState<Boolean>,
    detail: MutableState<ViolationContestDetail?>,
    loadFailed: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    // Runs in the page's scope, and isSending stays true from the start of the upload until the
    // reload below has finished or the send has failed.
    scope.launch {
        isSending.value = true
        try {
            val file = attachment.value?.let { uri ->
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                val type = context.contentResolver.getType(uri)?.toMediaTypeOrNull()
                // The part is named "attachment", takes its file name from displayName and its
                // media type from the resolver, which is null when the provider reports no type.
                MultipartBody.Part.createFormData("attachment", displayName(context, uri), bytes.toRequestBody(type))
            }
            RetrofitInstance.violation(context).sendContestMessage(
                role ?: "tenant", propertyUuid, violationId, text.value.takeIf { it.isNotBlank() }?.toPlainBody(), file
            )
            // Inputs are cleared only after the server accepted the message. On failure the typed
            // text and attachment stay for another try.
            text.value = ""
            attachment.value = null
            // The reload runs in the same coroutine, so the new message comes in through detail
            // and the messages-size effect scrolls to it.
            loadContestDetail(context, role, propertyUuid, violationId, detail, loadFailed, isLoading)
        } catch (e: Exception) {
            Log.e("ViolationContestChat", "Error sending the message", e)
            // Only an HttpException carries an error body. Any other failure passes null, and when
            // errorMessage gives null the generic text is shown.
            val message = errorMessage((e as? HttpException)?.response()?.errorBody()?.string())
            Toast.makeText(context, message ?: "Couldn't send the message. Please try again.", Toast.LENGTH_SHORT).show()
        } finally {
            isSending.value = false
        }
    }
}

/**
 * One message: the resident's own on the right in the theme colour, the PMO's on the left with the
 * sender's name. Images and PDFs open in the media viewer, other files in the browser.
 */
@Composable
internal fun ContestMessageBubble(
    message: ViolationContestMessage,
    theme: PropertyColors,
    nav: DestinationsNavigator,
    uriHandler: UriHandler,
    context: Context
) {
    // The resident's own messages sit on the theme colour, so their text is white, while the PMO's
    // white bubbles get black text.
    val textColor = if (message.is_mine) Color.White else Color.Black
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (message.is_mine) Alignment.End else Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .background(if (message.is_mine) theme.primary else Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            if (!message.is_mine) {
                Text(message.from_name ?: "PMO", color = theme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            // Empty or blank bodies draw nothing, so an attachment-only message shows just the
            // file link.
            message.body?.takeIf { it.isNotBlank() }?.let { Text(it, color = textColor, fontSize = 14.sp) }
            message.attachment?.takeIf { it.isNotBlank() }?.let { path ->
                val url = if (path.startsWith("http")) path else RetrofitInstance.BASE_DOMAIN + "/storage/" + path.trimStart('/')
                Text(
                    text = "\uD83D\uDCCE " + path.substringAfterLast('/'),
                    modifier = Modifier.clickable {
                        // The extension is whatever follows the last dot, lowercased, so
                        // "scan.PDF" opens in the viewer. A file with no extension gives a tail
                        // that matches nothing and goes to the browser.
                        if (url.substringAfterLast('.').lowercase() in listOf("jpg", "jpeg", "png", "gif", "webp", "pdf")) {
                            nav.navigate(MediaViewerDestination("Attachment", url))
                        } else {
                            try {
                                // openUri throws when no app can handle the link, and that case
                                // shows a toast instead of crashing.
                                uriHandler.openUri(url)
                            } catch (e: Exception) {
                                Toast.makeText(context, "Can't open this file", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    color = textColor,
                    fontSize = 13.sp,
                    textDecoration = TextDecoration.Underline
                )
            }
        }
        Text(formatChatTime(message.created_at), color = Color.Gray, fontSize = 11.sp)
    }
}

/** "Jan 05, 2025 3:30 PM" in the device's zone; a null value gives "", an unknown format itself. */
internal fun formatChatTime(value: String?): String {
    if (value.isNullOrBlank()) return ""
    val output = DateTimeFormatter.ofPattern("MMM dd, yyyy h:mm a", Locale.getDefault())
    return try {
        // Values with an offset are moved to the device's zone, so 07:30 at +00:00 shows as 3:30
        // PM on a UTC+8 device.
        OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).format(output)
    } catch (e: Exception) {
        try {
            // Zoneless "yyyy-MM-dd HH:mm:ss" values are only reformatted with no zone shift, so
            // 15:30:00 shows as 3:30 PM everywhere.
            LocalDateTime.parse(value, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(output)
        } catch (e: Exception) {
            value
        }
    }
}

/** The picked file's name as the provider gives it, else the last segment of its uri. */
internal fun displayName(context: Context, uri: Uri): String =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    } ?: uri.lastPathSegment ?: "attachment"
