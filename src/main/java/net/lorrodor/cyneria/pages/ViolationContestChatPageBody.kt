/*
 * Draws the contest chat screen from state the caller owns: a header describing the violation and
 * the contest state, a message area that shows exactly one of loading, offline, error, empty or
 * list views, and a composer bar that appears only while the chat is open. Every piece of changing
 * data arrives as a State or MutableState holder, so typing, picking or clearing an attachment
 * writes straight back into the caller's state. The send button passes those same holders, plus
 * the given coroutine scope, to sendMessage. The composer therefore reflects whatever sendMessage
 * later writes into them.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import net.lorrodor.cyneria.dataclasses.ViolationContestDetail
import net.lorrodor.cyneria.dataclasses.ViolationContestMessage
import net.lorrodor.cyneria.offline.OfflineFeatureState
import net.lorrodor.cyneria.ui.theme.PropertyColors

/** Scaffold content of the contest chat: header, conversation and (while the chat is open) the composer bar. */
@Composable
internal fun ViolationContestChatPageBody(
    padding: PaddingValues,
    detail: MutableState<ViolationContestDetail?>,
    violationName: String?,
    referenceNo: String?,
    violationId: Int,
    theme: PropertyColors,
    messages: List<ViolationContestMessage>,
    listState: LazyListState,
    nav: DestinationsNavigator,
    uriHandler: UriHandler,
    context: Context,
    isLoading: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    isOnline: State<Boolean>,
    attachment: MutableState<Uri?>,
    picker: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    role: String?,
    propertyUuid: String,
    isSending: MutableState<Boolean>,
    text: MutableState<String>,
) {
    // Stacks the header, the conversation box and the composer. Only the middle box is weighted,
    // so the header and composer keep their natural height and the conversation takes whatever
    // space is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            // Lift the composer above the keyboard without double-counting the navigation bar.
            .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)),
    ) {
        // Both values are read again on each recomposition. A null detail gives a null contest and
        // chatOpen false, so the header reads "Not contested" and the composer is hidden.
        val contest = detail.value?.contest
        val chatOpen = detail.value?.is_chat_open == true

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 10.dp),
        ) {
            // A null or blank name falls back to the generic label. Long names are cut to two
            // lines with an ellipsis.
            Text(
                text = violationName?.takeIf { it.isNotBlank() } ?: "Violation",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Falls back to the numeric id when the reference is null or blank. For example,
            // referenceNo "" with violationId 42 shows "Reference No.: 42".
            Text(
                text = "Reference No.: ${referenceNo?.takeIf { it.isNotBlank() } ?: violationId}",
                color = Color.DarkGray,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(4.dp))
            // Branch order matters. The null check comes first, so later branches can dereference
            // contest safely. An open chat shows its expiry whatever the status is. The
            // "requested" status is only consulted once the chat is known to be closed.
            Text(
                text = when {
                    contest == null -> "Not contested"
                    // The expiry time is formatted by formatChatTime. The green colour below is
                    // used only in this open case; every other case is grey.
                    chatOpen -> "Chat open until " + formatChatTime(contest.expires_at)
                    contest.status == "requested" -> "Waiting for the PMO to accept the contest"
                    else -> "This contest chat is closed"
                },
                color = if (chatOpen) Color(0xFF2E7D32) else Color.Gray,
                fontSize = 12.sp,
            )
        }

        // The weight claims all vertical space not used by the header and composer, so the list
        // scrolls inside this box instead of pushing the composer off screen.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // The first matching branch wins. Loading hides everything else. A failed load is
            // shown as an offline state when there is no connection, and as an error message
            // otherwise. Only after those checks do the empty or list views appear, so a failed
            // load hides messages even if the list is not empty.
            when {
                isLoading.value -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = theme.primary,
                )
                loadFailed.value && !isOnline.value -> OfflineFeatureState(
                    "contest messages",
                    Modifier.align(Alignment.Center),
                )
                loadFailed.value -> Text(
                    text = "Couldn't load the conversation. Please try again.",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(24.dp),
                    color = Color(0xFFD32F2F),
                    textAlign = TextAlign.Center,
                )
                // The empty prompt invites the user to explain and attach proof only while the
                // chat can still take messages. Otherwise it just says that there are none.
                messages.isEmpty() -> Text(
                    text = if (chatOpen) {
                        "No messages yet. Explain why you're contesting this violation and attach your proof (photos or documents)."
                    } else {
                        "No messages in this contest."
                    },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(24.dp),
                    color = Color.Gray,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by id lets the list keep each bubble's identity and scroll position
                    // as messages are added. LazyColumn requires these keys to be unique within
                    // the list.
                    items(messages, key = { it.id }) { message ->
                        ContestMessageBubble(
                            message = message,
                            theme = theme,
                            nav = nav,
                            uriHandler = uriHandler,
                            context = context,
                        )
                    }
                }
            }
        }

        // The whole composer leaves the composition when the chat closes. Any typed text and
        // attachment stay in their holders.
        if (chatOpen) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            ) {
                // The attachment chip shows only while a Uri is selected. Its label comes from
                // displayName for that Uri.
                attachment.value?.let { uri ->
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                            .background(theme.primary.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                            .padding(start = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "\uD83D\uDCCE " + displayName(context, uri),
                            modifier = Modifier.weight(1f),
                            color = Color.Black,
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Clearing the attachment sets the holder to null. If the text is also
                        // blank, this disables the send button below.
                        IconButton(
                            onClick = { attachment.value = null },
                            modifier = Modifier.size(32.dp),
                        ) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = { picker.launch("*/*") },
                        enabled = !isSending.value,
                    ) {
                        Icon(Icons.Default.AttachFile, contentDescription = null, tint = theme.primary)
                    }
                    // Provides theme-coloured selection handles and highlight for the text field
                    // only, without changing selection colours elsewhere.
                    CompositionLocalProvider(
                        LocalTextSelectionColors provides TextSelectionColors(
                            handleColor = theme.primary,
                            backgroundColor = theme.primary.copy(alpha = 0.3f),
                        ),
                    ) {
                        // Each keystroke is written into the shared text holder. That holder also
                        // drives the send button's enabled check and is what sendMessage receives.
                        OutlinedTextField(
                            value = text.value,
                            onValueChange = { text.value = it },
                            modifier = Modifier.weight(1f),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = theme.primary,
                                cursorColor = theme.primary,
                            ),
                        )
                    }
                    // sendMessage gets the holders themselves, not their current values, including
                    // detail, loadFailed and isLoading.
                    IconButton(
                        onClick = {
                            sendMessage(
                                scope = scope,
                                text = text,
                                attachment = attachment,
                                context = context,
                                role = role,
                                propertyUuid = propertyUuid,
                                violationId = violationId,
                                isSending = isSending,
                                detail = detail,
                                loadFailed = loadFailed,
                                isLoading = isLoading,
                            )
                        },
                        enabled = !isSending.value && (text.value.isNotBlank() || attachment.value != null),
                    ) {
                        // While isSending is true, a small spinner replaces the send icon. The
                        // enabled check above stops repeat taps from starting a second send during
                        // that time.
                        if (isSending.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = theme.primary,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = theme.primary)
                        }
                    }
                }
            }
        }
    }
}
