/*
 * Builds a destination's navigation-argument object from either a NavBackStackEntry or a
 * SavedStateHandle. The two reified extension functions capture the requested type as a Class
 * object and pass it, with the receiver, to the matching non-inline navArgs overload. Each
 * overload compares that Class against a fixed table of destination NavArgs classes and calls the
 * owning destination's argsFrom with the same container. The two tables list the same destinations
 * in the same order, so a destination added to one must also be added to the other, or navArgs
 * will throw when reading from the other container type.
 */
package net.cyneria.cyneria.destinations

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry

/**
 * Because T is reified, T::class.java is the concrete class written at the call site. For example,
 * navArgs<PetPageDestination.NavArgs>() on a handle passes that NavArgs Class and lands in the Pet
 * branch of the SavedStateHandle overload. The receiver type alone decides which overload runs.
 */
public inline fun <reified T> SavedStateHandle.navArgs(): T = navArgs(T::class.java, this)

/**
 * This captures the type the same way as the SavedStateHandle version, but the receiver selects
 * the NavBackStackEntry overload, so values are read from the back stack entry. A type argument
 * that is not one of the listed NavArgs classes still compiles and only fails at runtime with the
 * IllegalStateException thrown by the else branch.
 */
public inline fun <reified T> NavBackStackEntry.navArgs(): T = navArgs(T::class.java, this)

/**
 * Returns the argsFrom result of the destination whose NavArgs class equals argsClass. Matching
 * uses exact Class equality, so a subclass or a class with a similar name does not match. Any
 * other class, for example String::class.java, reaches else and throws "Class class
 * java.lang.String is not a navigation arguments class!". Inside this function the trailing cast
 * to T is unchecked because T is erased, so the result's type depends on each argsFrom returning
 * its own destination's NavArgs. Java callers, which cannot use the reified extensions, call this
 * overload directly with a Class.
 */
public fun <T> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T = when (argsClass)
        {
    // Every listed class is distinct, so the branches are mutually exclusive and their order never
    // changes which one runs. The alphabetical order makes this table easy to check line by line
    // against the SavedStateHandle table below.
    net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination.argsFrom(argsContainer)
    // argsContainer is handed to argsFrom unchanged, and this function never reads it. A missing
    // or malformed argument therefore surfaces from inside the destination's argsFrom, not from
    // this dispatch.
    net.cyneria.cyneria.destinations.destinations.AmenityPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.AmenityPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BillsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BillsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BulletinPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BulletinPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CollectionPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CollectionPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ConcernPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ConcernPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.DashboardPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.DashboardPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.FaqsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.FaqsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.GatePassPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.GatePassPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.HomePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.HomePageDestination.argsFrom(argsContainer)
    // MediaViewerDestination lacks the Page suffix that its neighbours have. Lookup uses the Class
    // object, not the name, so this has no effect on matching.
    net.cyneria.cyneria.destinations.destinations.MediaViewerDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.MediaViewerDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.NotificationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.NotificationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PetPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PetPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ProfilePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ProfilePageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.UnitsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.UnitsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.VehiclePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.VehiclePageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ViolationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ViolationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.VisitorPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.VisitorPageDestination.argsFrom(argsContainer)
    // WorkPermitFileViewerPageDestination and WorkpermitPageDestination are separate destinations
    // with separate NavArgs classes, even though their names are close. Each branch must call its
    // own destination's argsFrom. If the two were swapped, a request for one NavArgs type would
    // return an object of the other type under the requested T.
    net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.argsFrom(argsContainer)
    // This is the last entry in the table. A new destination left out of it falls into else and
    // throws at runtime instead of causing a compile error.
    net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.argsFrom(argsContainer)
    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
        }
        as T

/**
 * Mirrors the NavBackStackEntry overload for a SavedStateHandle, with the same exact-class
 * matching, the same unchecked cast and the same IllegalStateException for unknown classes. Only
 * the container passed on differs, so each listed destination must provide an argsFrom that
 * accepts a SavedStateHandle as well as one that accepts a NavBackStackEntry.
 */
public fun <T> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T = when (argsClass) {
    // The order of entries must match the NavBackStackEntry table above, so a missing or extra
    // destination can be spotted by comparing the two tables side by side.
    net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.AmenityPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.AmenityPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BillsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BillsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.BulletinPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.BulletinPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CollectionPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CollectionPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ConcernPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ConcernPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.DashboardPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.DashboardPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination.NavArgs::class.java
            ->
            net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.FaqsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.FaqsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.GatePassPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.GatePassPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.HomePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.HomePageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.MediaViewerDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.MediaViewerDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.NotificationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.NotificationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PetPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PetPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ProfilePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ProfilePageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination.NavArgs::class.java
            ->
            net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.UnitsPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.UnitsPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.VehiclePageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.VehiclePageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.ViolationPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.ViolationPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.VisitorPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.VisitorPageDestination.argsFrom(argsContainer)
    net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs::class.java
            ->
            net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.argsFrom(argsContainer)
    // This is the last entry in the SavedStateHandle table. A destination left out here can still
    // be read from a back stack entry but throws when read from a SavedStateHandle.
    net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs::class.java ->
            net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.argsFrom(argsContainer)
    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
}
        as T
