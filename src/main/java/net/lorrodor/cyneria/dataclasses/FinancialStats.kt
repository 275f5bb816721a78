/*
 * Holds one financial summary as an immutable value. The totals and yearly estimates are kept as
 * strings, while the rent figures are Doubles.
 */
package net.lorrodor.cyneria.dataclasses

/**
 * As a data class, its equality and copy cover every field, both lists included, so two summaries
 * are equal only when every figure and entry matches.
 */
data class FinancialStats(
    val total_expenses: String,
    val estimated_yearly_actual_revenue_collected: String,
    val estimated_yearly_effective_gross_rent: String,
    val estimated_yearly_gross: String,
    val estimated_yearly_less_vacancy: String,
    val estimated_yearly_billed_rent: String,
    val estimated_yearly_collected_rent: String,
    val net_collection: String,
    val revenues: List<RevenueStats>,
    val expenses: List<ExpenseStats>,
    val potential_gross_rent: Double,
    val less_vacancy: Double,
    val effective_gross_rent: Double,
    val collected_rent: Double,
    val billed_rent: Double,
    val actual_revenue_collected: Double,
    val propertyCollectionsCount: Int,
    val gross_collections: String
)
