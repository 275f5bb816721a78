/*
 * Draws the body of a multi-page work permit form as a callable object that a scaffold invokes
 * with its content padding. A horizontal pager fills the space above a button row and hands every
 * field holder, launcher and list to `WorkpermitPageContent`, together with the page index. The
 * row below reads the pager's current page to choose between Back and a spacer, and between Next
 * and Submit. Every button starts a coroutine in the supplied scope, either to move the pager or
 * to call `submitWorkpermit` with the collected state. The submit label holder is also passed to
 * `submitWorkpermit`, and its string drives both whether the button is enabled and what it shows.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.User
import net.lorrodor.cyneria.dataclasses.WorkPermitWorker
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Scaffold body of the work permit wizard: the page pager followed by the
 * back / next / submit button row.
 */
internal class CreateWorkpermitPagerContent(
    // Shared wizard scaffold state
    private val pagerState: PagerState,
    private val theme: PropertyColors,
    private val userUnits: SnapshotStateList<DeedOfSale>,
    // Work/unit details state
    private val workCategories: List<String>,
    private val subcategoryOptions: SnapshotStateList<Subcategory>,
    private val selectedUnit: MutableState<DeedOfSale?>,
    private val expandedUnit: MutableState<Boolean>,
    private val workCategory: MutableState<String>,
    private val expandedWorkCategory: MutableState<Boolean>,
    private val concernSubcategory: MutableState<Int>,
    private val expandedSubcategory: MutableState<Boolean>,
    private val authorizeRepresentative: MutableState<String>,
    private val contactPerson: MutableState<String>,
    private val startDateState: MutableState<String>,
    private val endDateState: MutableState<String>,
    private val timelineLauncher: Ref.ObjectRef<ManagedActivityResultLauncher<String, Uri?>>,
    private val timelineUri: MutableState<Uri?>,
    private val tempEquipName: MutableState<String>,
    private val tempEquipModel: MutableState<String>,
    private val tempRemarks: MutableState<String>,
    private val equipmentList: MutableState<List<Equipment>>,
    private val applicantName: MutableState<String>,
    private val applicantNumber: MutableState<String>,
    private val drawingLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val isTenant: Boolean,
    private val leaseLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val personnelIdLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val drawingUris: MutableState<List<Uri>>,
    private val personnelName: MutableState<String>,
    private val personnelScope: MutableState<String>,
    private val personnelValidIdUri: MutableState<Uri?>,
    private val personnelList: SnapshotStateList<WorkPermitWorker>,
    // Submit/navigation dependencies
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val submitBtnText: MutableState<String>,
    private val leaseUri: MutableState<Uri?>
) : @Composable (PaddingValues) -> Unit {
    // Because the class implements the composable function type, an instance can stand in for a
    // scaffold's content lambda. `invoke` runs on each composition and reads the holders stored in
    // the fields, so a write to any holder it reads triggers recomposition.
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // innerPadding from the enclosing scaffold is applied first, then a further 12 dp inset,
        // so content clears the bars and keeps its own margin.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the pager all height left after the button row, so the buttons stay
            // pinned to the bottom whatever a page's content size. All field state is passed
            // through for every page; pageIndex alone picks which form is drawn.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f)
            ) { pageIndex -> WorkpermitPageContent(
                pageIndex,
                theme,
                userUnits,
                workCategories,
                subcategoryOptions,
                selectedUnit,
                expandedUnit,
                workCategory,
                expandedWorkCategory,
                concernSubcategory,
                expandedSubcategory,
                authorizeRepresentative,
                contactPerson,
                startDateState,
                endDateState,
                timelineLauncher,
                timelineUri,
                tempEquipName,
                tempEquipModel,
                tempRemarks,
                equipmentList,
                applicantName,
                applicantNumber,
                drawingLauncher,
                isTenant,
                leaseLauncher,
                personnelIdLauncher,
                context,
                drawingUris,
                personnelName,
                personnelScope,
                personnelValidIdUri,
                personnelList,
            ) }

            // Navigation Buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // `currentPage` comes from the pager's snapshot state, so this check and the Next
                // check below run again whenever the pager settles on another page. With pages 0
                // to 4, page 0 shows the spacer and Next, pages 1 to 3 show Back and Next, and
                // page 4 shows Back and Submit.
                if (pagerState.currentPage > 0) {
                    // Back uses `theme.secondary`, while Next and Submit use `theme.primary`. All
                    // three set white content, so text, icons and the progress indicator share one
                    // colour.
                    Button(
                        onClick = {
                            // Page changes run in a coroutine because onClick is not a suspending
                            // context; the pager's state is moved from there.
                            scope.launch { scrollToPreviousPage(pagerState) }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = theme.secondary, contentColor = Color.White)
                    ) {
                        // The icon comes first and the text follows, so the arrow sits on the side
                        // Back moves toward. The AutoMirrored icon flips in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        // This 4 dp gap matches the one in Next and in the Submitted and Submit
                        // states, keeping spacing inside the buttons uniform.
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Back")
                    }
                } else {
                    // A fixed-width placeholder keeps the row at two children on the first page,
                    // so SpaceBetween still pushes Next to the right edge instead of leaving it
                    // alone at the start.
                    Spacer(modifier = Modifier.width(100.dp))
                }

                // Next shows on pages 0 to 3; from index 4 on it is replaced by Submit, so the
                // pager's final page must sit at index 4 for Submit to appear exactly once at the
                // end.
                if (pagerState.currentPage < 4) {
                    // The bound of 4 is fixed in the check above and is not read from the pager's
                    // page count. If pages are added or removed, that bound must change with them,
                    // or Submit will appear on the wrong page.
                    Button(
                        onClick = {
                            // Next does not check the current page's fields here; moving forward
                            // is always allowed from this row.
                            scope.launch { scrollToNextPage(pagerState) }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
                    ) {
                        // Here the text leads and the arrow trails, the reverse of Back, so each
                        // arrow points in the direction its button moves.
                        Text("Next")
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
                    }
                } else {
                    // Submit stays disabled while submitBtnText holds exactly "Submitting", which
                    // blocks a second submission while one is in flight. The match is by exact
                    // string, so any writer of submitBtnText must use the same literal.
                    Button(
                        onClick = {
                            // The submit runs in the caller-supplied scope, not a
                            // composition-bound one, so it is not cancelled when this content
                            // recomposes or the button's label changes mid-submit.
                            scope.launch {
                                // Pass all variables to the function
                                submitWorkpermit(
                                    personnelList, context, startDateState, endDateState, propertyUuid,
                                    nav, submitBtnText, selectedUnit, drawingUris, leaseUri, timelineUri,
                                    user, workCategory, authorizeRepresentative, contactPerson,
                                    concernSubcategory, applicantName, applicantNumber, equipmentList
                                )
                            }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White),
                        enabled = submitBtnText.value != "Submitting"
                    ) {
                        // The label follows the same string state. Any value other than
                        // "Submitting" or "Submitted", including the initial one, falls through to
                        // the plain Submit label. In the "Submitted" state the button stays
                        // enabled.
                        when (submitBtnText.value) {
                            "Submitting" -> {
                                // The indicator is drawn inside a button that is disabled at this
                                // moment, because the enabled check turns false for this same
                                // `"Submitting"` value. The spinner therefore shows while further
                                // clicks are blocked.
                                CircularProgressIndicator()
                                Spacer(modifier = Modifier.width(8.dp))
                                // The ellipsis is display text only. The state value compared
                                // above is the bare word `"Submitting"`, without the dots.
                                Text("Submitting...")
                            }
                            "Submitted" -> {
                                // Only the "Submitted" icon gets a content description; the other
                                // states' icons are null because the adjacent text already names
                                // the action.
                                Icon(Icons.Default.Check, contentDescription = "Submitted")
                                // Same 4 dp spacing as the other icon and text pairs, so the
                                // button's width shifts little between the Submitted and Submit
                                // states.
                                Spacer(modifier = Modifier.width(4.dp))
                                Text("Submitted")
                            }
                            else -> {
                                // The Submitted and Submit states both use the check icon; only
                                // the text and the content description tell them apart.
                                Icon(Icons.Default.Check, contentDescription = null)
                                Spacer(modifier = Modifier.width(4.dp))
                                // After any write to `submitBtnText` other than the two literals,
                                // the button is enabled again and shows plain Submit, so another
                                // submission can be started from this state.
                                Text("Submit")
                            }
                        }
                    }
                }
            }
        }
    }
}
