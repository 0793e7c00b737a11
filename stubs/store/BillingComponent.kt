// Stand-in for the billing library's component type.
package store

interface BillingComponent
