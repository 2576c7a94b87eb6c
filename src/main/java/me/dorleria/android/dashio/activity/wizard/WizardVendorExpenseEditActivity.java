/*
 * Expense-flow entry point that reuses the vendor edit screen unchanged.
 */
package me.dorleria.android.dashio.activity.wizard;

public class WizardVendorExpenseEditActivity extends WizardVendorEditActivity {
}
