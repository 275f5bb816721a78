/*
 * Shows one page of a multi-page work permit form. For a page index from 0 to 4, it places a
 * single elevated card inside a padded column and fills the card with the matching section. All
 * form state is hoisted to the caller and passed in as MutableState values, snapshot lists and
 * result launchers. This function keeps no state of its own and only routes each value to the
 * section that uses it. Input therefore survives a page leaving composition and being rebuilt, as
 * long as the caller keeps passing the same state objects.
 */
package net.lorrodor.cyneria.pages

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.jvm.internal.Ref

import net.lorrodor.cyneria.dataclasses.DeedOfSale
import net.lorrodor.cyneria.dataclasses.Equipment
import net.lorrodor.cyneria.dataclasses.Subcategory
import net.lorrodor.cyneria.dataclasses.WorkPermitWorker
import net.lorrodor.cyneria.ui.theme.PropertyColors

/**
 * Declared on PagerScope, so it can only be called where a pager page scope is available, although
 * the body never uses that receiver. The page argument alone picks the section. The parameters
 * roughly follow the order of the sections that use them: details (0), schedule (1), equipment
 * (2), applicant (3), then attachments and workers (4).
 */
@Composable
internal fun PagerScope.WorkpermitPageContent(
    page: Int,
    theme: PropertyColors,
    userUnits: SnapshotStateList<DeedOfSale>,
    workCategories: List<String>,
    subcategoryOptions: SnapshotStateList<Subcategory>,
    selectedUnitState: MutableState<DeedOfSale?>,
    expandedUnitState: MutableState<Boolean>,
    workCategoryState: MutableState<String>,
    expandedWorkCategoryState: MutableState<Boolean>,
    concernSubcategoryState: MutableState<Int>,
    expandedSubcategoryState: MutableState<Boolean>,
    authorizeRepresentativeState: MutableState<String>,
    contactPersonState: MutableState<String>,
    startDateState: MutableState<String>,
    endDateState: MutableState<String>,
    timelineLauncherRef: Ref.ObjectRef<ManagedActivityResultLauncher<String, Uri?>>,
    timelineUriState: MutableState<Uri?>,
    tempEquipNameState: MutableState<String>,
    tempEquipModelState: MutableState<String>,
    tempRemarksState: MutableState<String>,
    equipmentListState: MutableState<List<Equipment>>,
    applicantNameState: MutableState<String>,
    applicantNumberState: MutableState<String>,
    drawingLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
    isTenant: Boolean,
    leaseLauncher: ManagedActivityResultLauncher<String, Uri?>,
    personnelIdLauncher: ManagedActivityResultLauncher<String, Uri?>,
    context: Context,
    drawingUrisState: MutableState<List<Uri>>,
    personnelNameState: MutableState<String>,
    personnelScopeState: MutableState<String>,
    personnelValidIdUriState: MutableState<Uri?>,
    personnelList: SnapshotStateList<WorkPermitWorker>
) {
    // Each page has its own card
    Column(
        modifier = Modifier.padding(16.dp).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Every branch wraps its section in the same card with 3.dp default elevation. A page
        // number outside 0 to 4 matches no branch, so the column is left empty and no error is
        // raised. The sections are not all called the same way. Page 1 calls the returned value
        // with the card's own scope as its argument. Page 2 composes Content with the built object
        // as its receiver.
        when (page) {
            // Each dropdown's expanded flag is passed along with the selected unit, category and
            // subcategory. The caller therefore also keeps whether each menu is open, and that
            // survives leaving and returning to this page.
            0 -> ElevatedCard(
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                content = {
                    WorkpermitDetailsContent(
                        theme = theme,
                        userUnits = userUnits,
                        workCategories = workCategories,
                        subcategoryOptions = subcategoryOptions,
                        selectedUnit = selectedUnitState,
                        expandedUnit = expandedUnitState,
                        workCategory = workCategoryState,
                        expandedWorkCategory = expandedWorkCategoryState,
                        concernSubcategory = concernSubcategoryState,
                        expandedSubcategory = expandedSubcategoryState,
                        authorizeRepresentative = authorizeRepresentativeState,
                        contactPerson = contactPersonState,
                    )
                }
            )

            // The timeline launcher is passed inside a holder, so the schedule card uses whatever
            // launcher the holder contains when it reads it, not the value at this call.
            1 -> ElevatedCard(
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                content = {
                    WorkpermitScheduleContent(
                        theme = theme,
                        startDateState = startDateState,
                        endDateState = endDateState,
                        timelineLauncher = timelineLauncherRef,
                        timelineUri = timelineUriState,
                    )(this)
                }
            )

            // The name, model and remarks states are passed separately from equipmentList. That
            // keeps them as their own caller-held values alongside the list.
            2 -> ElevatedCard(
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                content = {
                    with(WorkpermitEquipmentContent(
                        theme = theme,
                        tempEquipName = tempEquipNameState,
                        tempEquipModel = tempEquipModelState,
                        tempRemarks = tempRemarksState,
                        equipmentList = equipmentListState,
                    )) { Content() }
                }
            )

            // This section takes only the applicant name and number states, with no launchers or
            // context.
            3 -> ElevatedCard(
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                content = {
                    ApplicantCardContent(
                        theme = theme,
                        applicantName = applicantNameState,
                        applicantNumber = applicantNumberState
                    )
                }
            )

            // The launchers and context are passed through unchanged to the attachments and
            // workers card.
            4 -> ElevatedCard(
                elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                content = {
                    WorkpermitPersonnelContent(
                        theme = theme,
                        drawingLauncher = drawingLauncher,
                        isTenant = isTenant,
                        leaseLauncher = leaseLauncher,
                        personnelIdLauncher = personnelIdLauncher,
                        context = context,
                        drawingUris = drawingUrisState,
                        personnelName = personnelNameState,
                        personnelScope = personnelScopeState,
                        personnelValidIdUri = personnelValidIdUriState,
                        personnelList = personnelList,
                    )
                }
            )
        }
    }
}
