package me.dorleria.android.dashio.activity.wizard;

/**
 * This class is a very shallow subclass of the general WizardTextEditActivity.
 * We're performing the logic in the superclass.
 */
public class WizardLicensePlateEditActivity extends WizardTextEditActivity
{
}
