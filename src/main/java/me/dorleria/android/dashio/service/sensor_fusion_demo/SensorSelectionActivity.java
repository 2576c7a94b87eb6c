/*
 * An empty FragmentActivity subclass that adds no behaviour of its own.
 */
package me.dorleria.android.dashio.service.sensor_fusion_demo;

import android.support.v4.app.FragmentActivity;

public class SensorSelectionActivity extends FragmentActivity
{
}
