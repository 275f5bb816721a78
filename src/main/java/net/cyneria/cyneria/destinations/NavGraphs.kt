/*
 * Declares the app's single navigation graph: every screen destination sits flat under the route
 * "root", and the graph opens on the login destination. The NavGraph constructor turns this list
 * into the route map that lookups read, so a destination left out of the list cannot be found
 * through the graph even though its class exists. No nested graphs are given, so nestedNavGraphs
 * keeps its empty default. Nothing here navigates; it only supplies the data that NavGraphSpec
 * consumers and the back-stack extension helpers read, and those helpers take this graph as their
 * default when asked to resolve a destination.
 */
package net.cyneria.cyneria.destinations

import net.cyneria.cyneria.destinations.destinations.ActionSuccessPageDestination
import net.cyneria.cyneria.destinations.destinations.AmenityPageDestination
import net.cyneria.cyneria.destinations.destinations.BillsPageDestination
import net.cyneria.cyneria.destinations.destinations.BulletinContentPageDestination
import net.cyneria.cyneria.destinations.destinations.BulletinPageDestination
import net.cyneria.cyneria.destinations.destinations.CollectionPageDestination
import net.cyneria.cyneria.destinations.destinations.CompanySelectionPageDestination
import net.cyneria.cyneria.destinations.destinations.ConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.CreateConcernPageDestination
import net.cyneria.cyneria.destinations.destinations.CreateGatePassPageDestination
import net.cyneria.cyneria.destinations.destinations.CreateServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.CreateVisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.CreateWorkpermitPageDestination
import net.cyneria.cyneria.destinations.destinations.DashboardPageDestination
import net.cyneria.cyneria.destinations.destinations.EmergencyContactPageDestination
import net.cyneria.cyneria.destinations.destinations.FaqsPageDestination
import net.cyneria.cyneria.destinations.destinations.ForgotPasswordPageDestination
import net.cyneria.cyneria.destinations.destinations.GatePassPageDestination
import net.cyneria.cyneria.destinations.destinations.HomePageDestination
import net.cyneria.cyneria.destinations.destinations.LoginPageDestination
import net.cyneria.cyneria.destinations.destinations.MediaViewerDestination
import net.cyneria.cyneria.destinations.destinations.NotificationPageDestination
import net.cyneria.cyneria.destinations.destinations.PaymentRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.PdfImageViewerPageDestination
import net.cyneria.cyneria.destinations.destinations.PetPageDestination
import net.cyneria.cyneria.destinations.destinations.PetRegistrationPageDestination
import net.cyneria.cyneria.destinations.destinations.ProfilePageDestination
import net.cyneria.cyneria.destinations.destinations.PropertyPageDestination
import net.cyneria.cyneria.destinations.destinations.QRDetailPageDestination
import net.cyneria.cyneria.destinations.destinations.ReserveAmenitiesPageDestination
import net.cyneria.cyneria.destinations.destinations.ServiceRequestPageDestination
import net.cyneria.cyneria.destinations.destinations.SignUpDestination
import net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination
import net.cyneria.cyneria.destinations.destinations.UnderConstructionPageDestination
import net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination
import net.cyneria.cyneria.destinations.destinations.UnitsPageDestination
import net.cyneria.cyneria.destinations.destinations.VehiclePageDestination
import net.cyneria.cyneria.destinations.destinations.ViolationContestChatPageDestination
import net.cyneria.cyneria.destinations.destinations.ViolationPageDestination
import net.cyneria.cyneria.destinations.destinations.VisitorPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination
import net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination

/**
 * Holding the graph in an object means Kotlin builds root on first access and reuses that same
 * instance afterwards, so every caller shares one route map.
 */
object NavGraphs {

    /**
     * startRoute points at LoginPageDestination, which is also in the list below, so the start
     * screen resolves by route like any other. The list holds 42 destinations in alphabetical
     * order. Order only matters if two destinations share a route, where the later one replaces
     * the earlier in destinationsByRoute. To add a screen, import its destination object and add
     * it here; leaving it out means route lookups through this graph will not find it. The
     * trailing comma lets new entries be appended without editing the previous line.
     */
    val root = NavGraph(
        route = "root",
        startRoute = LoginPageDestination,
        destinations = listOf(
            ActionSuccessPageDestination,
            AmenityPageDestination,
            BillsPageDestination,
            BulletinContentPageDestination,
            BulletinPageDestination,
            CollectionPageDestination,
            CompanySelectionPageDestination,
            ConcernPageDestination,
            CreateConcernPageDestination,
            CreateGatePassPageDestination,
            CreateServiceRequestPageDestination,
            CreateVisitorPageDestination,
            CreateWorkpermitPageDestination,
            DashboardPageDestination,
            EmergencyContactPageDestination,
            FaqsPageDestination,
            ForgotPasswordPageDestination,
            GatePassPageDestination,
            HomePageDestination,
            LoginPageDestination,
            MediaViewerDestination,
            NotificationPageDestination,
            PaymentRequestPageDestination,
            PdfImageViewerPageDestination,
            PetPageDestination,
            PetRegistrationPageDestination,
            ProfilePageDestination,
            PropertyPageDestination,
            QRDetailPageDestination,
            ReserveAmenitiesPageDestination,
            ServiceRequestPageDestination,
            SignUpDestination,
            SoaViewerPageDestination,
            UnderConstructionPageDestination,
            UnitInfoPageDestination,
            UnitsPageDestination,
            VehiclePageDestination,
            ViolationContestChatPageDestination,
            ViolationPageDestination,
            VisitorPageDestination,
            WorkPermitFileViewerPageDestination,
            WorkpermitPageDestination,
        )
    )
}
