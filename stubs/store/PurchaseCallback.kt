// Stand-in for the billing library's purchase callback; no purchase is ever made here.
package store

interface PurchaseCallback
